/*
 * Holds a medical lookup reply: request and response ids, regions, cities, hospitals, dependents
 * and several lists kept as untyped objects. Only the city, dependent and region lists have
 * getters. getCity sorts the stored city list in place on each call, while the other two getters
 * return their lists unchanged.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedicalLookupResponse {
    @SerializedName("RES_ID")
    @Expose
    private String resId;
    @SerializedName("REQ_ID")
    @Expose
    private String reqId;
    @SerializedName("REGION")
    @Expose
    private List<Region> region;
    @SerializedName("CITY")
    @Expose
    private List<City> city;
    @SerializedName("HOSPITAL")
    @Expose
    private List<Hospital> hospital;
    /**
     * The ailment, specialist, map and return entries are deserialized as plain Objects, so Gson
     * turns any JSON objects in them into generic maps, and none of these lists has a getter here.
     */
    @SerializedName("AILMENT")
    @Expose
    private List<Object> ailment;
    @SerializedName("SPECIALIST")
    @Expose
    private List<Object> specialist;
    @SerializedName("SP_AI_MAP")
    @Expose
    private List<Object> spAiMap;
    @SerializedName("DEPENDENT")
    @Expose
    private List<Dependent> dependent;
    @SerializedName("RETURN")
    @Expose
    private List<Object> _return;

    public List<City> getCity() {
        // Example: the names "Beta", "Select city" and "Alpha" come back as "Select city",
        // "Alpha", "Beta".
        Collections.sort(city, new Comparator<City>() {
            @Override
            public int compare(City lhs, City rhs) {
                // Only a city named exactly "Select city" is forced first. All other names
                // use case-sensitive String.compareTo.
                if(lhs.getCityName().equals("Select city"))
                    return -1;
                else if(rhs.getCityName().equals("Select city"))
                    return 1;
                else
                    return lhs.getCityName().compareTo(rhs.getCityName());
            }
        });
        return city;
    }

    public List<Dependent> getDependent() {
        return dependent;
    }

    public List<Region> getRegion() {
        return region;
    }
}
