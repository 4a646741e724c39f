/*
 * Renders the footer row under a section, picking its text from the footer type and the section
 * data.
 */
package de.ixrolor.ui.connection.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.uilib.R;

public class FooterItem extends ConnectionAdapterItem {

    private FOOTER_TYPE footerType;

    public FooterItem(Context context, Section s, FOOTER_TYPE footerType) {
        super(context, R.layout.connection_detail_footer, s);
        this.footerType = footerType;
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        Section cs = (Section) getObject();
        FooterViewHolder mHolder = (FooterViewHolder) holder;

        // For a normal footer, a section with attributes gets text_connection_change and one with
        // null attributes gets text_connection_get_in.
        if (footerType == FOOTER_TYPE.NORMAL) {
            if (cs.getAttributes() != null) {
                mHolder.label.setText(getContext().getString(R.string.text_connection_change));
            }
            else {
                mHolder.label.setText(getContext().getString(R.string.text_connection_get_in));
            }
        }
        else {
            // Any other type, that is LAST, formats id_2715 with the section's arrival station
            // name.
            mHolder.label.setText(getContext().getString(R.string.id_2715, cs.getArrivalStation().getName()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        FooterViewHolder holder = new FooterViewHolder();
        holder.label = (TextView) view.findViewById(R.id.cd_footer_label);
        return holder;
    }

    /**
     * The holder keeps only the label, looked up once per inflated view.
     */
    class FooterViewHolder extends ViewHolder {

        TextView label;

    }

    public enum FOOTER_TYPE {
        NORMAL, LAST
    }

}
