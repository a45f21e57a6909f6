/*
 * Serializable location record holding longitude, latitude, address, timestamp and location type
 * as strings. Longitude and latitude are reached through getLon/setLon and getLat/setLat, which
 * map onto the lontitude and latitude fields.
 */
package com.cymevex.app.bean;

import java.io.Serializable;

public class DeviceLoactionBean implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances stay readable after class changes, as
     * long as this value is kept.
     */
    private static final long serialVersionUID = -255315862801696395L;
    private String lontitude;
    private String latitude;
    private String address;
    private String timestamp;
    private String loc_type;

    public String getLon() {
        return lontitude;
    }

    public String getLoc_type() {
        return loc_type;
    }

    public void setLoc_type(String loc_type) {
        this.loc_type = loc_type;
    }

    public void setLon(String lon) {
        this.lontitude = lon;
    }

    public String getLat() {
        return latitude;
    }

    public void setLat(String lat) {
        this.latitude = lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The debug text leaves out the address, so two records that differ only in address print
        // the same.
        return "DeviceLoactionBean [lon=" + lontitude + ", lat="
                + latitude + ", timestamp=" + timestamp + ", loc_type=" + loc_type + "]";
    }
}
