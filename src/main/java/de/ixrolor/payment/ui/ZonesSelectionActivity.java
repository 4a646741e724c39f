/*
 * Lets the user tick which of the zones passed in PARAM_JUNCTION_ZONES apply. The list
 * missingZones, seeded from PARAM_MISSING_JUNCTION_ZONES, holds the unticked zones. It is shared
 * with the row adapter, whose row clicks add or remove zones and keep each checkbox in step. Next
 * returns missingZones and a flag telling whether every zone is unticked, but only when at least
 * one zone is unticked.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

public class ZonesSelectionActivity extends IxroLorActionBarActivity {

    public static final String PARAM_JUNCTION_ZONES = "junctionZones";
    /**
     * Key used both for the initially unticked zones read on start and for the unticked zones
     * returned.
     */
    public static final String PARAM_MISSING_JUNCTION_ZONES = "missingJunctionZones";
    /**
     * Result-only key for a boolean that is true when every zone is unticked.
     */
    public static final String PARAM_ALL_JUNCTION_ZONES = "allJunctionZones";
    
    private ArrayList<String> allZones = new ArrayList<String>();
    private ArrayList<String> missingZones = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zones_selection_screen);
        
        allZones = getIntent().getStringArrayListExtra(PARAM_JUNCTION_ZONES);
        missingZones = getIntent().getStringArrayListExtra(PARAM_MISSING_JUNCTION_ZONES);
        // Absent input becomes an empty list, so contains, add, remove and size below work.
        if(missingZones == null){
        	missingZones = new ArrayList<String>();
        }
        
        final ListView lv_zones = (ListView) findViewById(R.id.lv_zones);
        // Without an input list no adapter is set, and the list stays empty.
        if(allZones != null){
        	final ZoneAdapter adapter = new ZoneAdapter(this,R.layout.list_item_multiple_choice, allZones);
        	lv_zones.setAdapter(adapter);    	
        }
        
        final View tv_btn_next = findViewById(R.id.btn_next);
        tv_btn_next.setOnClickListener(new View.OnClickListener() {
        			
        	@Override
        	public void onClick(View v) {        			
        					
        		if(checkSelection()){
            		Intent intent = new Intent();
        				intent.putStringArrayListExtra(PARAM_MISSING_JUNCTION_ZONES, missingZones);
                    // Compares counts only: 3 zones with 3 unticked gives true. This holds as long
                    // as missingZones has distinct entries from allZones.
                    intent.putExtra(PARAM_ALL_JUNCTION_ZONES, allZones.size() == missingZones.size());
        				setResult(Activity.RESULT_OK, intent);
        				finish(); 
        		}else{
        				CustomDialogBuilder dialog = new CustomDialogBuilder(ZonesSelectionActivity.this, getString(R.string.msg_wrong_zone_selection));
        				dialog.showDialog();
        		}
           }
      });
    }
    
    private boolean checkSelection(){
    	// Passes only with at least one unticked zone; with every zone ticked, Next shows the
    	// wrong-selection message instead.
    	if(missingZones != null && missingZones.size() > 0)
    		return true;
    	return false;
    }
    
    private class ZoneAdapter extends ArrayAdapter<String> {

        public ZoneAdapter(Context context, int textViewResourceId,  ArrayList<String> items) {
                super(context, textViewResourceId, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Recycled rows are reused, so the text, checkbox state and click listener are all
                // set again below for the current zone.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)ZonesSelectionActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_item_multiple_choice, null);
                }
                final CheckBox checkBox = (CheckBox) v.findViewById(R.id.list_item_check_box);
                final TextView textView = (TextView) v.findViewById(R.id.list_item_text);
            	final String zone = allZones.get(position);                           	
            	textView.setText(zone);
            	
            	// A ticked box means the zone is not in missingZones.
            	if(missingZones.contains(zone)){
            		checkBox.setChecked(false);
            	}else{
            		checkBox.setChecked(true);
            	}

            	v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
	                	// Toggles the zone in missingZones and sets the checkbox to match, so the
	                	// list and the row stay in step.
	                	if(missingZones.contains(zone)){
	            			missingZones.remove(zone);
	                		checkBox.setChecked(true);
	                	}else{
	            			missingZones.add(zone);
	                		checkBox.setChecked(false);
	                	}						
					}
					
				});
                            
                return v;
        }
    }
}
