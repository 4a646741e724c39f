/*
 * Binds a list of HomeScreenFavorite entries to rows of the list_item_homescreen_favorite layout,
 * each with a circular image, a title, a subtitle and edit and delete controls. getView recycles
 * rows through a ViewHolder kept as the view tag and rebinds every field for the row's position.
 * Edit and delete clicks go to the single listener given to setListener, together with the
 * position and the favorite, and are dropped while no listener is set.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.tormetra.tafdroid.BitmapHelper;

import java.util.List;

public class ShortCutsAdapter extends ArrayAdapter<HomeScreenFavorite> {

    /**
     * Rows whose position is below this count get the plain shortcut selector, and all later rows
     * get the highlighted one.
     */
    private static int VISIBLE_HOMESCREEN_FAVORITES = 7;

    public interface ShortCutsAdapterListener {
        public void onEdit(int position, HomeScreenFavorite homeScreenFavorite);
        public void onDelete(int position, HomeScreenFavorite homeScreenFavorite);
    }

    private ShortCutsAdapterListener mListener;

    public ShortCutsAdapter(Context context, List<HomeScreenFavorite> dataObjects) {
        super(context, R.layout.list_item_homescreen_favorite, dataObjects);
    }

    public void setListener(ShortCutsAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its child views are looked up only once; recycled rows reuse the
        // holder stored in their tag, which works because every convertView passed in was created
        // here.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_item_homescreen_favorite, null);
            holder = new ViewHolder();
            holder.listItem = convertView.findViewById(R.id.list_item);
            holder.image = (CircularImageView) convertView.findViewById(R.id.list_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.subName = (TextView) convertView.findViewById(R.id.list_item_sub_text);
            holder.edit = convertView.findViewById(R.id.list_item_edit);
            holder.delete = convertView.findViewById(R.id.list_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set again on every bind because a recycled row may still carry the
        // other one. With the count of 7, position 6 gets lm_selector_shortcut and position 7 gets
        // lm_selector_shortcut_highlighted.
        holder.listItem.setBackgroundResource(position < VISIBLE_HOMESCREEN_FAVORITES ? R.drawable.lm_selector_shortcut : R.drawable.lm_selector_shortcut_highlighted);

        final HomeScreenFavorite favorite = getItem(position);
        Bitmap bmp = null;
        String imagePath = favorite.imagePath;
        // The image file is decoded down-sampled for a 300 by 300 target. A missing path or a
        // failed decode falls back to the home_favorite_active drawable.
        if (TextUtils.isEmpty(imagePath) == false) {
            bmp = BitmapHelper.decodeSampledBitmapFromResource(imagePath, 300, 300);
        }
        Drawable drawable;
        if (bmp != null) {
            drawable = new BitmapDrawable(getContext().getResources(), bmp);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.home_favorite_active);
        }
        holder.image.setImageDrawable(drawable);
        holder.name.setText((favorite.name == null) ? "" : favorite.name);
        BaseShortCut bsc = favorite.getShortCut();
        Object o = null;
        if (bsc != null) {
            o = bsc.getEquivalentObject();
        }
        // The subtitle defaults to empty so a recycled row never keeps an older one. Only a
        // shortcut whose equivalent object is a ConnectionPoint supplies a subtitle.
        String name = "";
        if (o instanceof ConnectionPoint) {
            name = ((ConnectionPoint)o).getName();
        }
        holder.subName.setText(name);

        // The listeners are replaced on each bind so that the captured position and favorite match
        // the row's current item. mListener is read at click time, so a listener set later still
        // receives the clicks.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onEdit(position, favorite);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onDelete(position, favorite);
            }
        });

        return convertView;
    }

    class ViewHolder {
        View listItem;
        CircularImageView image;
        TextView name;
        TextView subName;
        View edit;
        View delete;
    }
}
