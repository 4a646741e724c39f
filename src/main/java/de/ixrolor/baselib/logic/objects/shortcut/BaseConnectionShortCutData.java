/*
 * Represents a shortcut made of two connection points, an origin and a destination, which together
 * describe a connection. createKey joins each endpoint's type with a display name. createObject
 * returns both points as a list, origin first. An endpoint without a name is shown as
 * degree-minute-second coordinates, with direction prefixes taken from string resources through
 * the BaseApp instance's application context. The class does not implement createName, so each
 * concrete subclass must provide it.
 */
package de.ixrolor.baselib.logic.objects.shortcut;

import android.content.Context;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class BaseConnectionShortCutData implements IShortCutData{

    protected ConnectionPoint origin;
    protected ConnectionPoint destination;

    public BaseConnectionShortCutData(ConnectionPoint origin, ConnectionPoint destination) {
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public String createKey() {
        // Both endpoint types are required because the key is built from their enum names; for
        // example "A Home B 51°2'3''".
        if (origin.getType() == null || destination.getType() == null){
            throw new IllegalArgumentException("origin or source type is not valid");
        }
        return origin.getType().name() + " " + createStartName() + " " + destination.getType().name() + " " + createEndName();
    }

    @Override
    public ArrayList<ConnectionPoint> createObject() {
        ArrayList<ConnectionPoint> returnObject = new ArrayList<>();

        returnObject.add(origin);
        returnObject.add(destination);

        return returnObject;
    }

    public ConnectionPoint getOrigin() {
        return origin;
    }

    public ConnectionPoint getDestination() {
        return destination;
    }

    /**
     * Uses the origin's name when it has one; otherwise formats latitude and then longitude,
     * separated by a space.
     */
    public String createStartName(){
        String tmpStartName = origin.getName();
        if(tmpStartName == null){
            tmpStartName = getStringFromCoordinate(origin.getLatitude(),false, BaseApp.getInstance().getApplicationContext()) + " " + getStringFromCoordinate(origin.getLongitude(),true, BaseApp.getInstance().getApplicationContext());
        }
        return tmpStartName;
    }

    public String createEndName(){

        String tmpEndName = destination.getName();
        if(tmpEndName == null){
            tmpEndName = getStringFromCoordinate(destination.getLatitude(),false, BaseApp.getInstance().getApplicationContext()) + " " + getStringFromCoordinate(destination.getLongitude(),true, BaseApp.getInstance().getApplicationContext());
        }
        return tmpEndName;
    }

    /**
     * Example: -13.7375 as a longitude is negative, so the west prefix is used and the value
     * becomes 13.7375. deg=13, 0.7375*60=44.25 gives min=44, and 0.25*60 gives sec=15, so the
     * result is prefix+"13°44'15''". Zero counts as north or east.
     */
    private String getStringFromCoordinate(double degree ,Boolean isLongitude,Context ctx){

        //defaults
        Boolean degreeIsNegative = degree < 0;
        String prefix = "";
        String prefix_north = ctx.getResources().getString(R.string.geo_prefix_north);
        String prefix_east = ctx.getResources().getString(R.string.geo_prefix_east);
        String prefix_south = ctx.getResources().getString(R.string.geo_prefix_south);
        String prefix_west = ctx.getResources().getString(R.string.geo_prefix_west);

        if(degreeIsNegative) degree = degree * -1;
        if(degreeIsNegative){
            if(isLongitude){
                prefix = prefix_west;
            } else {
                prefix = prefix_south;
            }
        }else{
            if(isLongitude){
                prefix = prefix_east;
            } else {
                prefix = prefix_north;
            }
        }

        int deg = (int)degree;
        int min =  (int) ((degree-deg)*60 );
        double sec =  ((degree-deg)*60 - min)*60;

        // Seconds get at most one decimal place, with the separator taken from the default locale.
        DecimalFormat df = new DecimalFormat("#.#");

        return prefix + String.valueOf(deg) + "°" + String.valueOf(min) + "'"  + df.format(sec) + "''";
    }

}
