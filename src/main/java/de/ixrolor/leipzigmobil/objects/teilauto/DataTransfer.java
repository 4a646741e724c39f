/*
 * Bundles the car class and equipment lists that DataTransferParser reads from one JSON object;
 * both fields stay null until set.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.List;

public class DataTransfer {

    private List<CarClassTransfer> carClasses;
    private List<EquipmentTransfer> equipments;

    public List<CarClassTransfer> getCarClasses() {
        return carClasses;
    }

    public void setCarClasses(List<CarClassTransfer> carClasses) {
        this.carClasses = carClasses;
    }

    public List<EquipmentTransfer> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<EquipmentTransfer> equipments) {
        this.equipments = equipments;
    }
}
