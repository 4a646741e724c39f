/*
 * Marks the start-screen entry in a navigation drawer list. The start screen is kept as a fragment
 * class name. setStartScreenItem matches that name against each item's fragment class and
 * refreshes the list. getView then shows the marker view only in the matching row, tinted with a
 * region color when one exists.
 */
package de.ixrolor.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.DrawerListItems;
import de.ixrolor.logic.NavigationDrawerAdapter;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.uilib.R;

public class MainDrawerAdapter extends NavigationDrawerAdapter{

    private String startScreenFragmentName = "";
    /**
     * May be null, in which case the marker keeps its layout background.
     */
    private Integer startScreenInidicatorColor;

    public MainDrawerAdapter(Context context, DrawerListItems drawerListItem) {
        super(context, drawerListItem);
        startScreenInidicatorColor = BaseApp.getInstance().getRegion().getRegionColor("startscreen_indicator");
    }

    /**
     * Returns true if the name is already the start screen or matches an item; without a match the
     * previous start screen stays, and a null name throws from equals.
     */
    public boolean setStartScreenItem( String fragmentName){
        boolean found = false;
        if( fragmentName.equals( startScreenFragmentName)){
            found = true;
        } else {
            // Stops at the first match; items without a fragment class are skipped.
            for( int i=0; !found && i<getCount(); i++){
                NavigationDrawerItem drawerItem = getItem(i);
                Class<? extends Fragment> fragmentClass = drawerItem.getFragmentClass();
                if( null!=fragmentClass){
                    if( fragmentClass.getName().equals( fragmentName)){
                        // we found the right fragment name
                        found = true;
                        startScreenFragmentName = fragmentName;
                        // Redraws the rows so getView moves the marker.
                        notifyDataSetChanged();
                    }
                }
            }
        }
        return found;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        if( null!=row) {
            View marker = row.findViewById(R.id.main_slide_menu_default);
            if( null!=marker) {
                NavigationDrawerItem drawerItem = getItem(position);
                Class<? extends Fragment> fragmentClass = drawerItem.getFragmentClass();
                // INVISIBLE keeps the marker's space, so rows keep the same layout whether marked
                // or not.
                marker.setVisibility(null != fragmentClass && startScreenFragmentName.equals(fragmentClass.getName()) ? View.VISIBLE : View.INVISIBLE);
                if ( null != startScreenInidicatorColor){
                    marker.setBackgroundColor(startScreenInidicatorColor);
                }
            }
        }
        return row;
    }
}
