/*
 * Extends the shared profile screen with two additions: contract rows rendered in a custom layout,
 * and editable car-sharing and bike-sharing search settings kept in the "leipzig_mobil" shared
 * preferences. onActivityCreated wires each settings row to a dialog, and updateUI rebuilds both
 * the contract list and the settings labels. Each numeric dialog pre-fills the current value,
 * parses the input, checks it against a fixed range and stores it only if it passes, then calls
 * updateUI. The favourite car class dialog first loads car-sharing data with TeilAutoDataTask,
 * caches it in carSharingData, and saves both the class name and its id.
 */
package de.ixrolor.leipzigmobil.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.server.json.Contract;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.DataTransfer;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoDataTask;
import de.ixrolor.payment.ui.registration.MyProfileFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclass to layout the contract info different and to edit additional car and bike sharing
 * settings (how far to search for cars) stored in the shared preferences.
 */
public class LM_MyProfileFragment extends MyProfileFragment {

	/**
	 * Adds no methods; it exists so onAttach can require the host to implement this narrower type.
	 */
	public interface LM_MyProfileListener extends MyProfileFragment.MyProfileListener {
    }

	/**
	 * Null until the first fetch that returns data, then reused for every later favourite-class
	 * dialog on this fragment instance.
	 */
	protected DataTransfer carSharingData;

    /**
     * Shadows the superclass field of the same name and holds the same listener, narrowed to
     * LM_MyProfileListener.
     */
    protected LM_MyProfileFragment.LM_MyProfileListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs after super.onAttach and reads the inherited listener field; a host that does
            // not implement LM_MyProfileListener fails here with a message naming it.
            mListener = (LM_MyProfileFragment.LM_MyProfileListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement LM_MyProfileListener");
        }

    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is usable here because onActivityCreated runs after the fragment's view has been
		// created.
		updateUI();
		
		getView().findViewById(R.id.my_profile_car_sharing_default_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCarTimeDialog();
			}
		});
		
		getView().findViewById(R.id.my_profile_car_sharing_radius).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCarRadiusDialog();
			}
		});
		getView().findViewById(R.id.my_profile_car_sharing_alt_cars).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCarAltCarsDialog();
			}
		});

        getView().findViewById(R.id.my_profile_car_sharing_favorite_car_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the class list before the dialog can open, since the choices come from
                // server data.
                getCarSharingData();
            }
        });
		
		getView().findViewById(R.id.my_profile_bike_sharing_radius).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showBikeRadiusDialog();
			}
		});

		updateUI();
	}

	/**
	 * Updates the UI like contracts and the car and bike sharing settings.
	 */
	private void updateUI() {
		// Clearing the container first keeps repeated updateUI calls, one after every dialog, from
		// stacking duplicate contract rows.
		ViewGroup container = (ViewGroup) getView().findViewById(R.id.my_profile_contracts_container);
		container.removeAllViews();

		ArrayList<Contract> contracts = getApp().getUserProfile().getContracts();
		if (contracts != null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared outside the loop so that after the loop it points at the last row; if there
			// are no contracts it stays null and no divider is touched.
			View contractView = null;
			for (Contract contract : contracts) {
				contractView = inflater.inflate(R.layout.my_profile_contract, container, false);
				TextView tv = (TextView)contractView.findViewById(R.id.contract_1);
				String text = contract.getContractInfo();
				// The suffix is added before the emptiness check, so an inactive contract with
				// empty info still shows a visible line.
				if (!contract.isActive()) {
					text += " (nicht aktiv)";
				}
			    tv.setText(text);
			    tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

				// Only contracts whose type is "ixrolor", in any letter case, get the second line
				// with zone info.
				if ("ixrolor".equalsIgnoreCase(contract.getContractType())) {
					String zoneInfo = "";
					// Joins the colon-separated zones with commas, for example "A:B:C" becomes
					// "A,B,C". Because an empty result keeps being replaced, a leading empty piece
					// is skipped (":A" gives "A"), and an empty custom1 leaves zoneInfo empty,
					// which hides the line.
					for(String zone : contract.getCustom1().split(":")) {
						if(zoneInfo.isEmpty()) {
							zoneInfo=zone;
						} else {
							zoneInfo = zoneInfo + "," + zone; 
						}
					}

					tv = (TextView)contractView.findViewById(R.id.contract_2);
					tv.setText(getString(R.string.id_404, zoneInfo));
					// Visibility depends on the joined zones, not on the formatted text, so the
					// line is hidden when there are no zones.
					tv.setVisibility(TextUtils.isEmpty(zoneInfo) ? View.GONE : View.VISIBLE);
				}
				container.addView(contractView);
			}
			if (contractView!=null) {
				// Hides the divider under the last row only, so no separator trails the list.
				contractView.findViewById(R.id.divider).setVisibility(View.GONE);
			}
		}

        // Same file name the dialogs read and writeMapToPreferences writes; the defaults below
        // must match the ones in each dialog, or label and dialog would show different values
        // before the first save.
        final SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);

        int carRadiusValue = prefs.getInt("carsharing_radius",  1000);
        int carAlternatives = prefs.getInt("carsharing_alternative", 5);
        int carPeriod = Integer.valueOf(prefs.getInt("carsharing_period", 2));
        // Written only by setFavoriteCarClass; with no favourite set, the label ends in ": "
        // followed by nothing.
        String carFavoriteClass = prefs.getString("carsharing_favorite_car_class", "");
        int bikeRadiusValue = prefs.getInt("bikesharing_radius",  2000);

        // Each label is the resource text, a colon and the value, for example radius 1000 gives
        // "<label>: 1000".
        String carTimeString = new StringBuilder().append(getString(R.string.id_006)).append(": ").append(carPeriod).toString();
        String carRadiusString = new StringBuilder().append(getString(R.string.id_007)).append(": ").append(carRadiusValue).toString();
        String carAltString = new StringBuilder().append(getString(R.string.id_008)).append(": ").append(carAlternatives).toString();
        String carFavoriteClassString = new StringBuilder().append(getString(R.string.id_408)).append(": ").append(carFavoriteClass).toString();

        String bikeRadiusString = new StringBuilder().append(getString(R.string.id_007)).append(": ").append(bikeRadiusValue).toString();

        ((TextView) getView().findViewById(R.id.my_profile_car_sharing_default_time)).setText(carTimeString);
        ((TextView) getView().findViewById(R.id.my_profile_car_sharing_radius)).setText(carRadiusString);
        ((TextView) getView().findViewById(R.id.my_profile_car_sharing_alt_cars)).setText(carAltString);
        ((TextView) getView().findViewById(R.id.my_profile_car_sharing_favorite_car_class)).setText(carFavoriteClassString);

        ((TextView) getView().findViewById(R.id.my_profile_bike_sharing_radius)).setText(bikeRadiusString);
    }

	/**
	 * Pre-fills the stored car radius (default 1000), validates the entered number with
	 * checkRadiusInput and stores it under "carsharing_radius" only if it passes. The negative
	 * button has no listener, so cancelling stores nothing.
	 */
	private void showCarRadiusDialog() {
    	final SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
    	int carRadiusValue = prefs.getInt("carsharing_radius",  1000);
    	
    	final EditText edit = new EditText(getActivity());
    	edit.setInputType(InputType.TYPE_CLASS_NUMBER );
    	edit.setText(String.valueOf(carRadiusValue));
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
    	builder.setView(edit)
    		.setPositiveButton(R.string.id_3115, new DialogInterface.OnClickListener() {
    
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				// Blank, non-numeric or overflowing text throws NumberFormatException and
    				// leaves MAX_VALUE, which is above 3000 and fails the range check. For
    				// example, an empty field shows the toast and stores nothing.
    				int value = Integer.MAX_VALUE;
    				try {
    					value = Integer.parseInt(edit.getText().toString());
    				}catch(NumberFormatException e){}
    				if(checkRadiusInput(value)){
    					Map<String, Object> map = new HashMap<>();
    					map.put("carsharing_radius", value);
    					BaseApp.getInstance().getPrefUtility().writeMapToPreferences("leipzig_mobil", map);
    				}
    				// Runs even when the input was rejected, so the label falls back to the stored
    				// value.
    				updateUI();
    			}
    		})
    		.setNegativeButton(R.string.id_3116, null)
    		.setTitle(R.string.id_3170).setMessage(R.string.id_007).create()
    		.show();
    }

	/**
	 * Same flow for the default period: default 2, accepted range 1 to 48, stored under
	 * "carsharing_period".
	 */
	private void showCarTimeDialog() {
    	final SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
    	int carTimeValue = prefs.getInt("carsharing_period",  2);
    	
    	final EditText edit = new EditText(getActivity());
    	edit.setInputType(InputType.TYPE_CLASS_NUMBER );
    	edit.setText(String.valueOf(carTimeValue));
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
    	builder.setView(edit)
    		.setPositiveButton(R.string.id_3115, new DialogInterface.OnClickListener() {
    
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				int value = Integer.MAX_VALUE;
    				try {
    					value = Integer.parseInt(edit.getText().toString());
    				}catch(NumberFormatException e){}
    				if(checkTimeInput(value)){
    					Map<String, Object> map = new HashMap<>();
    					map.put("carsharing_period", value);
    					BaseApp.getInstance().getPrefUtility().writeMapToPreferences("leipzig_mobil", map);
    				}
    				updateUI();
    			}
    		})
    		.setNegativeButton(R.string.id_3116, null)
    		.setTitle(R.string.id_3170).setMessage(R.string.id_006).create()
    		.show();
    }
	
    /**
     * Same flow for the number of alternative cars: default 5, accepted range 0 to 10, stored
     * under "carsharing_alternative".
     */
    private void showCarAltCarsDialog() {
    	final SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
    	int altCarValue = prefs.getInt("carsharing_alternative",  5);
    	
    	final EditText edit = new EditText(getActivity());
    	edit.setInputType(InputType.TYPE_CLASS_NUMBER );
    	edit.setText(String.valueOf(altCarValue));
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
    	builder.setView(edit)
    		.setPositiveButton(R.string.id_3115, new DialogInterface.OnClickListener() {
    
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				int value = Integer.MAX_VALUE;
    				try {
    					value = Integer.parseInt(edit.getText().toString());
    				}catch(NumberFormatException e){}
    				if(checkAltCarInput(value)){
    					Map<String, Object> map = new HashMap<>();
    					map.put("carsharing_alternative", value);
    					BaseApp.getInstance().getPrefUtility().writeMapToPreferences("leipzig_mobil", map);
    				}
    				updateUI();
    			}
    		})
    		.setNegativeButton(R.string.id_3116, null)
    		.setTitle(R.string.id_3170).setMessage(R.string.id_008).create()
    		.show();
    }

    private void getCarSharingData() {
        // Fetches only while nothing is cached. A fetch that yields no dataTransfer leaves the
        // cache null and opens no dialog, so the next tap tries again.
        if (carSharingData == null) {
            // Kept in the inherited mServerTask field; the subclass hooks onPostExecute to cache
            // the result and open the dialog once the task finishes.
            mServerTask = new TeilAutoDataTask(getActionBarActivity()) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (dataTransfer != null) {
                        carSharingData = dataTransfer;
                        showCarSharingFavoriteClassDialog();
                    }
                }
            }.execute(new Void[0]);
        } else {
            showCarSharingFavoriteClassDialog();
        }
    }

    /**
     * Requires carSharingData to be non-null; getCarSharingData only calls it in that case. Index
     * 0 is "no preference", and index i+1 is carClasses[i].
     */
    protected void showCarSharingFavoriteClassDialog() {
        final List<CarClassTransfer> carClasses;
        CharSequence[] items;

        SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
        // -1 means no favourite saved; when no class id matches, the preselection stays at index
        // 0.
        int carClassId = prefs.getInt("carsharing_favorite_car_class_id", -1);

        carClasses = carSharingData.getCarClasses();
        int selectedItem = 0;
        List<String> itemList = new ArrayList<>();
        // first item in list is Always the "no preference" option
        itemList.add(getString(R.string.id_409));
        for(int i = 0; i < carSharingData.getCarClasses().size(); i++) {
            CarClassTransfer carClass = carSharingData.getCarClasses().get(i);
            itemList.add(carClass.getName());
            if(carClass.getId() == carClassId) {
                // For example, a saved id that matches the second class (i = 1) preselects item 2.
                selectedItem = i + 1; // +1 because the no preference option is at index==0
            }
        }
        items = itemList.toArray(new String[0]);

        // Holds the index last tapped in the list, in a final list because the anonymous listeners
        // can only capture final variables. It stays empty if the user presses OK without tapping,
        // so nothing is saved even though an item is shown as preselected.
        final List<Integer> selection = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setSingleChoiceItems(items, selectedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selection.clear();
                        selection.add(which);
                    }
                });
        builder
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!selection.isEmpty()) {
                            int selection_position = selection.get(0);
                            CarClassTransfer carClass = null;
                            // Position 0 leaves carClass null, which clears the favourite;
                            // position p greater than 0 maps back to carClasses[p - 1].
                            if(0 < selection_position) {
                                carClass = carClasses.get(selection_position - 1);
                            }
                            setFavoriteCarClass(carClass);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        builder.create().show();
    }

    protected void setFavoriteCarClass(CarClassTransfer carClass) {
        SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both keys are removed or written together, so the label name (read by updateUI) and the
        // id (used for preselection) stay consistent.
        if(null == carClass) {
            // no favorite carClass
            editor.remove("carsharing_favorite_car_class");
            editor.remove("carsharing_favorite_car_class_id");
        } else {
            editor.putString("carsharing_favorite_car_class", carClass.getName());
            editor.putInt("carsharing_favorite_car_class_id", carClass.getId());
        }
        // commit writes synchronously, so updateUI on the next line reads the new values.
        editor.commit();
        updateUI();
    }

	/**
	 * Same flow as the car radius, but with default 2000 and the key "bikesharing_radius"; it
	 * shares checkRadiusInput, so both radii accept the same range.
	 */
	private void showBikeRadiusDialog() {
    	final SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
    	int bikeRadiusValue = prefs.getInt("bikesharing_radius",  2000);
    	
    	final EditText edit = new EditText(getActivity());
    	edit.setInputType(InputType.TYPE_CLASS_NUMBER );
    	edit.setText(String.valueOf(bikeRadiusValue));
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
    	builder.setView(edit)
    		.setPositiveButton(R.string.id_3115, new DialogInterface.OnClickListener() {
    
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				int value = Integer.MAX_VALUE;
    				try {
    					value = Integer.parseInt(edit.getText().toString());
    				}catch(NumberFormatException e){}
    				if(checkRadiusInput(value)){
    					Map<String, Object> map = new HashMap<>();
    					map.put("bikesharing_radius", value);
    					BaseApp.getInstance().getPrefUtility().writeMapToPreferences("leipzig_mobil", map);
    				}
    				updateUI();
    			}
    		})
    		.setNegativeButton(R.string.id_3116, null)
    		.setTitle(R.string.id_3170).setMessage(R.string.id_007).create()
    		.show();
    }

    /**
     * Checks for valid radius input for car or bike sharing. Shows a toast for an invalid value.
     *
     * @return false if we found an invalid input.
     */
    private boolean checkRadiusInput(int value) {
    	boolean result = true;
    	// Bounds are inclusive: 100 and 3000 pass, while 99 and 3001 show the toast and return
    	// false.
    	if (value<100 || value>3000) {
    		Toast.makeText(getActivity(), getString(R.string.id_069), Toast.LENGTH_LONG).show();
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Checks for valid number of alternative cars for car sharing. Shows a toast for an invalid value.
     *
     * @return false if we found an invalid input.
     */
    private boolean checkAltCarInput(int value) {
    	boolean result = true;
    	// Inclusive range: 0 (no alternatives) and 10 pass, while -1 or 11 fail.
    	if (value<0 || value>10) {
    		Toast.makeText(getActivity(), getString(R.string.id_070), Toast.LENGTH_LONG).show();
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Checks for valid default time input for car sharing. Shows a toast for an invalid value.
     *
     * @return false if we found an invalid input.
     */
    private boolean checkTimeInput(int value) {
    	boolean result = true;
    	// Inclusive range: 1 and 48 pass, while 0 or 49 fail.
    	if (value<1 || value>48) {
    		Toast.makeText(getActivity(), getString(R.string.id_068), Toast.LENGTH_LONG).show();
    		result = false;
    	}
    	return result;
    }


}
