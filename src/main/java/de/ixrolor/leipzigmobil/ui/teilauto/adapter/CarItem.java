/*
 * Binds one available car as a list row whose equipment text works as an expand toggle.
 * onCreateViewHolder caches the row's four text views once per inflated view, and onViewCreated
 * fills them on every bind from the car data and the item's collapsed flag. Clicking the equipment
 * text flips that flag and asks the owning adapter to refresh, which binds the row again in its
 * other state.
 */
package de.ixrolor.leipzigmobil.ui.teilauto.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;

/**
 *
 * Diese Klasse stellt ein Element einer {@link TeilAutoSearchAdapter}
 * Liste dar, welches ein verfügbares Auto darstellt
 *
 */
public class CarItem extends TeilAutoAdapterItem implements android.view.View.OnClickListener {

    /**
     * Expansion state is kept per item rather than per view, because recycled row views are shared
     * between items; every row starts collapsed.
     */
    private boolean collapsed = true;
    /**
     * Set by the TeilAutoSearchAdapter constructor. While it is null, a click still flips
     * collapsed but the row is not redrawn.
     */
    private TeilAutoSearchAdapter adapter;

    private class CarViewHolder extends ViewHolder {

        TextView car;
        TextView equipment;
        TextView price;
        TextView more;
    }

    /**
     * Erzeugt ein neues Fahrzeugelement, welches in eine Liste
     * von Fahrzeugelementen, passend zu den gegebenen Bedingungen,
     * aufgenommen wird
     *
     * @param context Anwendungskontext
     * @param layoutResourceId ID des Layouts des Elements
     * @param car Das Fahrzeug, welches angezeigt werden soll
     */

    public CarItem(Context context, int layoutResourceId, AvailableCarTransfer car) {
        super(context, layoutResourceId, car);
    }

    public void setAdapter(TeilAutoSearchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(ViewHolder holder) {
        CarViewHolder mHolder = (CarViewHolder) holder;
        AvailableCarTransfer car = (AvailableCarTransfer)getObject();
        mHolder.car.setText(car.getCarTransfer().getName());

        int res;
        if (collapsed) {
            res = R.drawable.ic_find_next_holo_light;
        } else {
            res = R.drawable.ic_find_previous_holo_light;
        }

        mHolder.equipment.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);

        String priceString = car.getPriceTransfer().getTimeCost();
        priceString += " " + getContext().getString(R.string.inclFormat, car.getPriceTransfer().getIncludedKilometers());
        mHolder.price.setText(priceString);

        StringBuilder equipmentSb = new StringBuilder();
        // i counts the entries already appended, so the separator goes before all but the first:
        // equipments A, B and C give "A, B, C", and no equipment gives empty text.
        int i = 0;
        for (EquipmentTransfer tmpEquipment : car.getCarTransfer().getEquipments()) {

            if (i != 0) {
                equipmentSb.append(", ");
            }
            equipmentSb.append(tmpEquipment.getLongName());
            i++;
        }

        mHolder.equipment.setText(equipmentSb.toString());
        // The listener and line limit are set again on each bind because the same view may have
        // shown another item. Collapsed rows show at most 2 lines and expanded rows up to 100.
        mHolder.equipment.setOnClickListener(this);
        mHolder.equipment.setMaxLines(collapsed ? 2 : 100);

        if (collapsed) {
            // Collapsed rows remove the extra-info view from the layout rather than only hiding
            // it, so it takes no space.
            mHolder.more.setVisibility(View.GONE);
        } else {
            mHolder.more.setVisibility(View.VISIBLE);
            StringBuilder additionalInfoSb = new StringBuilder();
            additionalInfoSb.append(getContext().getString(R.string.id_036, String.valueOf(car.getCarTransfer().getAdditionalInfo().getDoors())));

            additionalInfoSb.append("\n");
            additionalInfoSb.append(getContext().getString(R.string.id_037, car.getCarTransfer().getAdditionalInfo().getFuelType()));

            additionalInfoSb.append("\n");
            additionalInfoSb.append(getContext().getString(R.string.id_060, car.getCarTransfer().getAdditionalInfo().getColour()));

            additionalInfoSb.append("\n");
            additionalInfoSb.append(getContext().getString(R.string.id_039, String.valueOf(car.getCarTransfer().getAdditionalInfo().getSeats())));

            // handle null-data
            if (car.getCarTransfer().getAdditionalInfo().getDoors() == 0) {
                // A door count of 0 is treated as missing data: the whole built text is dropped,
                // so the expanded row shows an empty extra-info field.
                additionalInfoSb = new StringBuilder("");
            }
            mHolder.more.setText(additionalInfoSb.toString());
        }
    }

    /**
     * Gibt ein Fahrzeugelement der Liste zurueck
     *
     * @return Ein Fahrzeugelement, welches in einer Liste enthalten ist
     */
    public AvailableCarTransfer getCar() {
        return (AvailableCarTransfer)getObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewHolder onCreateViewHolder(View view) {
        CarViewHolder holder = new CarViewHolder();
        holder.car = (TextView) view.findViewById(R.id.teilauto_car);
        holder.price = (TextView) view.findViewById(R.id.teilauto_price);
        holder.more = (TextView) view.findViewById(R.id.teilauto_more);
        holder.equipment = (TextView) view.findViewById(R.id.teilauto_equipment);

        return holder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.teilauto_equipment) {
            // Within this class only the equipment view has this item as its listener, and the id
            // check keeps other clicks from toggling.
            collapsed = !collapsed;

            if (adapter != null) {
                // The adapter's notifyDataSetChanged rebuilds its visible list before redrawing,
                // so this row is bound again with the new state.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
