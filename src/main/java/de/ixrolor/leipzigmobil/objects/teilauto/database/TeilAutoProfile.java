/*
 * Stores a saved search profile as a row of the ActiveAndroid table "Favorites". The name, period
 * and current-location flag are plain columns, and the three selection lists are stored as Gson
 * JSON strings. The full constructor serializes the lists, getAll loads the rows, and each getter
 * parses its stored JSON back into a new list.
 */
package de.ixrolor.leipzigmobil.objects.teilauto.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Table(name = "Favorites")
public class TeilAutoProfile extends Model {

	@Column(name = "NAME")
	public String name;

	@Column(name = "PERIOD")
	public int period;

	@Column(name = "CURRENT_LOCATION")
	public boolean currentLocation;

	/**
	 * Holds the car class list as JSON text; read it through getCarClasses rather than directly.
	 */
	@Column(name = "CAR_CLASSES")
	private String selectedCarClasses;

	@Column(name = "EQUIPMENTS")
	private String selectedEquipments;

	@Column(name = "STATIONS")
	private String selectedStations;

	public ArrayList<CarClassTransfer> carClassesArray;

	public ArrayList<EquipmentTransfer> equipmentArray;

	public ArrayList<SearchPoi> stationArray;

	/**
	 * ActiveAndroid uses this no-argument constructor when it builds instances from loaded rows.
	 */
	public TeilAutoProfile() {
		super();
	}

	public TeilAutoProfile(String name, int period, boolean currentLocation,
			ArrayList<CarClassTransfer> carClassesArray,
			ArrayList<EquipmentTransfer> equipmentsArray,
			ArrayList<SearchPoi> stationArray) {
		super();
		this.name = name;
		this.period = period;
		this.currentLocation = currentLocation;
		// Gson writes a null list as the JSON text null, which the getters read back as an empty
		// list.
		Gson gson = new Gson();

		this.selectedCarClasses = gson.toJson(carClassesArray).toString();
		this.selectedEquipments = gson.toJson(equipmentsArray).toString();
		this.selectedStations = gson.toJson(stationArray).toString();
	}

	// get all stored profiles, sorted by name
	public static List<TeilAutoProfile> getAll() {
		return new Select().from(TeilAutoProfile.class).orderBy("NAME ASC")
				.execute();
	}

	public ArrayList<CarClassTransfer> getCarClasses() {
		Type listType = new TypeToken<List<CarClassTransfer>>() {
		}.getType();
		Gson gson = new Gson();

		// Gson builds an ArrayList for a List type, so the assignment holds. Each call parses the
		// column again, so changing the returned list does not change the stored JSON.
		ArrayList<CarClassTransfer> stored = gson.fromJson(
				selectedCarClasses, listType);

		// A null column or JSON null gives null from Gson, so callers receive an empty list
		// instead.
		if (stored == null) {
			stored = new ArrayList<CarClassTransfer>();
		}

		return stored;
	}

	public ArrayList<EquipmentTransfer> getEquipments() {
		Type listType = new TypeToken<List<EquipmentTransfer>>() {
		}.getType();
		Gson gson = new Gson();

		ArrayList<EquipmentTransfer> stored = gson.fromJson(
				selectedEquipments, listType);

		if (stored == null) {
			stored = new ArrayList<EquipmentTransfer>();
		}

		return stored;
	}

	public ArrayList<SearchPoi> getSelectedStations() {
		Type listType = new TypeToken<List<SearchPoi>>() {
		}.getType();
		Gson gson = new Gson();

		ArrayList<SearchPoi> stored = gson.fromJson(selectedStations, listType);

		if (stored == null) {
			stored = new ArrayList<SearchPoi>();
		}

		return stored;
	}

}
