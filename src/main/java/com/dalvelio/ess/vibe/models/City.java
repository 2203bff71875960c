/*
 * Carries one city entry under upper-case JSON keys and ties a city code to a region code through
 * the REG_CODE key that Region also uses. The city name is both the toString text and the key that
 * MedicalLookupResponse sorts cities by.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {
    @SerializedName("CITY_CODE")
    @Expose
    private String cityCode;
    @SerializedName("REG_CODE")
    @Expose
    private String regCode;
    @SerializedName("CITY_NAME")
    @Expose
    private String cityName;

    public City(String cityCode, String regCode, String cityName){
        this.cityCode = cityCode;
        this.regCode = regCode;
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRegCode() {
        return regCode;
    }

    @Override
    public String toString() {
        return cityName;
    }
}
