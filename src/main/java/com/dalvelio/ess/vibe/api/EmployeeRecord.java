package com.dalvelio.ess.vibe.api;

import java.io.Serializable;

/**
 * The attendance details of the signed-in user (GetUserDetails): the user id and the four corners of
 * the station area, as coordinate strings. Serializable so it can travel as an intent extra.
 */
public class EmployeeRecord implements Serializable {

    /**
     * epi, region and udId have setters only; they travel with the object when it is serialized,
     * but nothing here reads them.
     */
    private String epi;
    private String userId;
    private String region;
    /**
     * Corner n is latitudeN with longitudeN. The values are stored as strings and not checked, so
     * turning them into numbers is left to the reader.
     */
    private String latitude1;
    private String longitude1;
    private String latitude2;
    private String longitude2;
    private String latitude3;
    private String longitude3;
    private String latitude4;
    private String longitude4;
    private String udId;

    public void setEpi(String epi) {
        this.epi = epi;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLatitude1() {
        return latitude1;
    }

    public void setLatitude1(String latitude1) {
        this.latitude1 = latitude1;
    }

    public String getLongitude1() {
        return longitude1;
    }

    public void setLongitude1(String longitude1) {
        this.longitude1 = longitude1;
    }

    public String getLatitude2() {
        return latitude2;
    }

    public void setLatitude2(String latitude2) {
        this.latitude2 = latitude2;
    }

    public String getLongitude2() {
        return longitude2;
    }

    public void setLongitude2(String longitude2) {
        this.longitude2 = longitude2;
    }

    public String getLatitude3() {
        return latitude3;
    }

    public void setLatitude3(String latitude3) {
        this.latitude3 = latitude3;
    }

    public String getLongitude3() {
        return longitude3;
    }

    public void setLongitude3(String longitude3) {
        this.longitude3 = longitude3;
    }

    public String getLatitude4() {
        return latitude4;
    }

    public void setLatitude4(String latitude4) {
        this.latitude4 = latitude4;
    }

    public String getLongitude4() {
        return longitude4;
    }

    public void setLongitude4(String longitude4) {
        this.longitude4 = longitude4;
    }

    public void setUdId(String udId) {
        this.udId = udId;
    }
}
