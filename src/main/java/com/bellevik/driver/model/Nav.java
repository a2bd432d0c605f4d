/*
 * Holds one navigation target (a kind code, destination text, customer name and coordinates) and
 * builds HTML-styled prompt text for it with createNavItem. The kind code decides which of four
 * prompt forms is produced.
 */
package com.bellevik.driver.model;

import com.amap.api.maps.model.LatLng;

public class Nav {
    /**
     * Chooses the prompt form in createNavItem; 0 to 3 have text and any other value gives "".
     */
    private int type;
    /**
     * Strings default to "" and the location to null, so the constructors that leave them out
     * still give non-null text.
     */
    private String destination = "";
    private String customerName = "";
    private LatLng toLocaleXY = null;

    public Nav(){

    }

    /**
     * Leaves customerName at "", which forms 1 and 2 of createNavItem insert as is.
     */
    public Nav(int type, String destination, LatLng toLocaleXY) {
        this.type = type;
        this.destination = destination;
        this.toLocaleXY = toLocaleXY;
    }

    public Nav(int type, String destination, LatLng toLocaleXY, String customerName) {
        this.type = type;
        this.destination = destination;
        this.toLocaleXY = toLocaleXY;
        this.customerName = customerName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public LatLng getToLocaleXY() {
        return toLocaleXY;
    }

    public void setToLocaleXY(LatLng toLocaleXY) {
        this.toLocaleXY = toLocaleXY;
    }

    /**
     * Builds the prompt from font tags, using grey for the fixed words and orange for the
     * destination and customer. Form 0 goes to a place and waits for orders, form 1 picks up a
     * passenger at a place, form 2 takes a passenger to a destination, and form 3 goes to a
     * change-of-car point.
     */
    public static String createNavItem(int type, String destination, String customerName){
        String result = "";
        switch (type){
            case 0:
                result += "<font color=\"#6b6b6b\">前往</font>";
                // The destination is wrapped in spaces inside the orange tag, so it stands apart
                // from the grey words around it.
                result += "<font color=\"#FF6600\"> " + destination + " </font>";
                result += "<font color=\"#6b6b6b\">等待接单</font>";
                break;

            case 1:
                result += "<font color=\"#6b6b6b\">前往</font>";
                result += "<font color=\"#FF6600\"> " + destination + " </font>";
                result += "<font color=\"#6b6b6b\">接乘客</font>";
                // customerName follows the grey words as a tail number label.
                result += "<font color=\"#FF6600\"> 尾号" + customerName + " </font>";
                break;

            case 2:
                result += "<font color=\"#6b6b6b\">前往</font>";
                result += "<font color=\"#FF6600\"> 尾号"+customerName+"</font>";
                result += "<font color=\"#6b6b6b\">乘客</font>";
                result += "<font color=\"#FF6600\"> "+destination+"</font></font>";
                result +=  "<font color=\"#6b6b6b\">目的地</font>";
                break;

            case 3:
                // Form 3 uses only the destination; customerName is ignored.
                result += "<font color=\"#6b6b6b\">前往 换车地点</font>";
                result += "<font color=\"#FF6600\"> " + destination + " </font>";
                break;
            default:break;
        }

        // An unknown type returns an empty string, not null.
        return result;
    }


}
