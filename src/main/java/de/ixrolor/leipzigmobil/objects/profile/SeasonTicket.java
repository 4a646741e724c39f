/*
 * Models a season ticket as a type plus a stored list of zones, where the type decides which zones
 * count. containsZone and getZoneNumbers both go through getZones, so changing the type changes
 * their answers without touching the stored list. The full zone list and the display names come
 * from app resources.
 */
package de.ixrolor.leipzigmobil.objects.profile;

import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonTicket {

    private SeasonTicketType type;

    private List<Zone> zones;

    public SeasonTicket() {
        type = SeasonTicketType.NO_SEASON_TICKET;
        zones = new ArrayList<>();
    }

    public SeasonTicketType getType() {
        return type;
    }

    public void setType(SeasonTicketType type) {
        this.type = type;
    }

    public List<Zone> getZones() {
        // Only a zone ticket returns the stored list itself, so callers can change it. A net
        // ticket rebuilds all zones from resources on every call, and any other type gets a new
        // empty list.
        if (SeasonTicketType.ZONE_SEASON_TICKET == type) {
            return zones;
        } else if (SeasonTicketType.NET_SEASON_TICKET == type) {
            return Zone.getAllZones();
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Stored for any type, but it shows through getZones only while the type is
     * ZONE_SEASON_TICKET.
     */
    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    public String getName() {
        String name = "";
        switch (type) {
            case ZONE_SEASON_TICKET:
                name = BaseApp.getInstance().getResources().getString(R.string.zone_ticket);
                break;
            case NET_SEASON_TICKET:
                name = BaseApp.getInstance().getResources().getString(R.string.net_ticket);
                break;
            case NO_SEASON_TICKET:
                name = BaseApp.getInstance().getResources().getString(R.string.no_season_ticket);
                break;
        }
        return name;
    }

    public boolean containsZone(String zoneNumber) {
        // Goes through getZones, so a net ticket matches every zone.
        for (SeasonTicket.Zone zone : getZones()) {
            if (zone.getNumber().equals(zoneNumber)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<String> getZoneNumbers() {
        ArrayList<String> zoneNumbers = new ArrayList<>();
        List<Zone> zArr = getZones();
        for (Zone z : zArr) {
            zoneNumbers.add(z.getNumber());
        }

        return zoneNumbers;
    }

    public static class Zone {

        private String number;
        private String name;

        public Zone() {
        }

        public Zone(String number, String name) {
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof Zone) {
                // Only the number decides equality, so zones with the same number but different
                // names are equal.
                return TextUtils.equals(((Zone) obj).getNumber(), getNumber());
            } else {
                return false;
            }
        }

        public static ArrayList<Zone> getAllZones() {

            String[] zones = BaseApp.getInstance().getResources().getStringArray(R.array.season_ticket_zones);

            ArrayList<Zone> zonesArr = new ArrayList<>();


            // each entry is "number;name"
            for (int i = 0; i < zones.length; i++) {

                // The limit of 2 keeps any later semicolons in the name, so "5;North;East" gives
                // number "5" and name "North;East". An entry without a semicolon has no second
                // element, and reading index 1 throws ArrayIndexOutOfBoundsException.
                String[] zoneStrings = zones[i].split(";", 2);

                String zoneNumber = zoneStrings[0];
                String zoneName = zoneStrings[1];

                Zone z = new Zone(zoneNumber, zoneName);
                zonesArr.add(z);
            }
            return zonesArr;
        }
    }


    /**
     * getName has no default branch and getZones falls back to an empty list, so a constant added
     * here would get an empty name and no zones.
     */
    public enum SeasonTicketType {
        NO_SEASON_TICKET, ZONE_SEASON_TICKET, NET_SEASON_TICKET
    }
}
