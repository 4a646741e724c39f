package de.ixrolor.logic;

import android.content.Context;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.TransportCategory;
import de.ixrolor.baselib.logic.objects.TransportType;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class TransportTypeUIHelper {

    Context context;

    public TransportTypeUIHelper(Context context) {
        this.context = context;
    }

    /**
     * transportMask is a string of binary digits, one per transport type. An empty or null mask
     * falls back to the container's default. The all-types text is used only when knowAllTypes is
     * true.
     */
    public String getDisplayString(TransportTypeContainer container, String transportMask, boolean knowAllTypes) {
        if(TextUtils.isEmpty(transportMask)) {
            transportMask = container.getDefaultMask();
        }

        if(knowAllTypes &&  transportMask.equalsIgnoreCase(container.getAllTypesMask())) {
            return context.getString(R.string.id_2716);
        } else {
            // first check specific categories
            for(TransportCategory category : container.getTransportCategories()) {
                String categoryMask = category.getMask();
                if (transportMask.equalsIgnoreCase(categoryMask)) {
                    return category.getName();
                }
            }

            // otherwise, concatenate individual types
            StringBuilder sb = new StringBuilder();
            // Throws NumberFormatException for any digit other than 0 or 1, or for a value that
            // does not fit in an int.
            int transportMaskInt = Integer.parseInt(transportMask, 2);

            ArrayList<TransportType> types = container.getTransportTypes();
            for(TransportType type : types) {
                int position = type.getPosition();

                // Positions are 1-based from the leftmost digit, and >> binds before &. For
                // example, with 3 types, "101" is 5: position 1 shifts by 2 (set), position 2 by 1
                // (unset), position 3 by 0 (set).
                boolean isSet = (transportMaskInt >> (types.size() - position) & 0x1) == 1;


                if(isSet) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(type.getName());
                }
            }

            return sb.toString();
        }
    }

    /**
     * Either container may be null; its part is then empty. A filter may still be null (the
     * form sets the two filters one after the other); it is then no all-types mask. The all-types text is used only when
     * both containers exist and both filters equal their all-types masks. Each part is built with
     * knowAllTypes false. The ", " separator is added only when both parts are non-empty.
     */
    public String getDisplayString(TransportTypeContainer ptContainer, String ptTransportFilter, TransportTypeContainer ivContainer, String ivTransportFilter) {
        String displayString = "";

        String ptString = ptContainer != null ? getDisplayString(ptContainer, ptTransportFilter, false) : "";
        String ivString = ivContainer != null ? getDisplayString(ivContainer, ivTransportFilter, false) : "";

        if(ptContainer != null && ivContainer != null &&
            ptContainer.getAllTypesMask().equalsIgnoreCase(ptTransportFilter) &&
            ivContainer.getAllTypesMask().equalsIgnoreCase(ivTransportFilter)) {
            displayString = context.getString(R.string.id_2716);
        } else {
            if (ptContainer != null) {
                displayString += ptString;
            }
            if (ivContainer != null) {
                if (!TextUtils.isEmpty(displayString) && !TextUtils.isEmpty(ivString)) {
                    displayString += ", ";
                }

                displayString += ivString;
            }
        }

        return displayString;
    }


}
