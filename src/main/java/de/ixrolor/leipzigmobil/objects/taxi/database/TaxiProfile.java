/*
 * Stores a named taxi search profile as an ActiveAndroid table row. Name, period and the
 * current-location flag are plain columns. The selected equipments and stations are kept as Gson
 * JSON text, written once by the full constructor. getEquipments and getSelectedStations turn that
 * text back into lists on every call. getAll loads every saved profile.
 */
package de.ixrolor.leipzigmobil.objects.taxi.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;

import java.util.ArrayList;
import java.util.List;

public class TaxiProfile extends Model {

	@Column(name = "NAME")
	public String name;
	
	@Column(name = "PERIOD")
	public int period;
	
	@Column(name = "CURRENT_LOCATION")
	public boolean currentLocation;
	
	/**
	 * JSON text of an EquipmentTransfer list, written by the constructor and read by
	 * getEquipments.
	 */
	@Column(name = "EQUIPMENTS")
	private String selectedEquipments;
	
	@Column(name = "STATIONS")
	private String selectedStations;
	
	/**
	 * Has no Column annotation, so it is not persisted, and nothing shown fills it.
	 */
	public ArrayList<EquipmentTransfer> equipmentArray;
	
	public ArrayList<SearchPoi> stationArray;
	
	/**
	 * ActiveAndroid needs a no-argument constructor to build instances from stored rows.
	 */
	public TaxiProfile() {
		super();
	}
	
	public TaxiProfile(String name, int period,
			boolean currentLocation,
			ArrayList<EquipmentTransfer> selectedEquipments,
			ArrayList<SearchPoi> selectedStations) {
		super();
		this.name = name;
		this.period = period;
		this.currentLocation = currentLocation;
		Gson gson = new Gson();
		// Gson writes a null list as the text "null". getEquipments later reads that text back as
		// null and substitutes an empty list.
		this.selectedEquipments = gson.toJson(selectedEquipments).toString();
		this.selectedStations = gson.toJson(selectedStations).toString();
	}

	public static List<TaxiProfile> getAll() {
		// Returns every stored profile, sorted alphabetically by the NAME column.
		return new Select().from(TaxiProfile.class).orderBy("NAME ASC").execute();
	}
	
	public ArrayList<EquipmentTransfer> getEquipments(){
		Gson gson = new Gson();
		// Gson builds an ArrayList for the List type token, which is why assigning the result to
		// an ArrayList works. Each call parses again and returns a new list.
		ArrayList<EquipmentTransfer> temp = gson.fromJson(this.selectedEquipments, new TypeToken<List<EquipmentTransfer>>(){}.getType());
		// A null column or the text "null" gives null here, and callers get an empty list instead.
		if(temp == null){
			temp = new ArrayList<>();
		}
		return temp;
	}
	
	public ArrayList<SearchPoi> getSelectedStations(){
		Gson gson = new Gson();
		ArrayList<SearchPoi> temp = (gson.fromJson(this.selectedStations, new TypeToken<List<SearchPoi>>(){}.getType()));
		// The same null fallback as in getEquipments, here for stations.
		if(temp == null){ temp = new ArrayList<>(); }
		return temp;
	}
}
