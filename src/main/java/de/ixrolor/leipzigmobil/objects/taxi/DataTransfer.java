/*
 * Holds the equipment catalogue list that TaxiDataTransferParser reads from a response's
 * catalogEntries.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.List;

public class DataTransfer {
	private List<TaxiEquipmentTransfer> equipments;

	public List<TaxiEquipmentTransfer> getEquipments() {
		return equipments;
	}

	public void setEquipments(List<TaxiEquipmentTransfer> equipments) {
		this.equipments = equipments;
	}
}
