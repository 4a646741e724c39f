/*
 * Picks a line colour for a route section from its type: JOURNEY uses the hex colour of its first
 * attribute, five other types use fixed app colours, and anything else gets 0.
 */
package de.ixrolor.leipzigmobil.app.logic;

import android.content.Context;
import android.graphics.Color;

import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.leipzigmobil.R;

public class SectionHelper {
    public static int getColor(Context context, Section section) {
        int strokeColor = 0;

        // A null section type throws at this comparison.
        if (section.getSectionType().equals("JOURNEY")) {
            // A JOURNEY with no attributes stays 0. The attribute colour is stored without '#', so
            // for example FF0000 becomes #FF0000 before parsing, and an unparseable value makes
            // parseColor throw.
            if (section.getAttributes() != null && !section.getAttributes().isEmpty())
                strokeColor = Color.parseColor("#" + section.getAttributes().get(0).getColor());
        }
        else if (section.getSectionType().equals("WALK"))
            strokeColor = context.getResources().getColor(R.color.middle_grey);
        else if (section.getSectionType().equals("CAR"))
            strokeColor = context.getResources().getColor(R.color.lm_car);
        else if (section.getSectionType().equals("BIKE"))
            strokeColor = context.getResources().getColor(R.color.lm_bike);
        else if (section.getSectionType().equals("TAXI"))
            strokeColor = context.getResources().getColor(R.color.lm_taxi);
        else if (section.getSectionType().equals("DWELLING"))
            strokeColor = context.getResources().getColor(R.color.lm_grey_light);

        // A result of 0 is fully transparent as an ARGB colour.
        return strokeColor;
    }
}
