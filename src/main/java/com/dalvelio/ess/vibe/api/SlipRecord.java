/*
 * Holds one slip record read from JSON by Gson, whose @SerializedName keys map upper-case JSON
 * names onto these private fields; with no constructor or setters, Gson fills them by reflection
 * and callers only read them.
 */
package com.dalvelio.ess.vibe.api;

import com.google.gson.annotations.SerializedName;

public class SlipRecord {

    /**
     * A key missing from the JSON leaves its field null, so every getter may return null.
     */
    @SerializedName("SLIP_NO")
    private String slipNo;

    @SerializedName("MOR_DESP_NAME_SLIP")
    private String morDespNameSlip;

    @SerializedName("TYPE")
    private String type;

    @SerializedName("AGE")
    private String age;

    @SerializedName("DEP_AGE")
    private String depAge;

    @SerializedName("NAME")
    private String name;

    @SerializedName("MESSAGE")
    private String message;

    @SerializedName("DEP_NAME")
    private String depName;

    @SerializedName("DEP_TYPE")
    private String depType;

    /**
     * Kept as the raw string from the JSON; no time parsing happens here.
     */
    @SerializedName("TIME")
    private String time;

    // getters

    public String getAge() {
        return age;
    }
    public String getDepAge() {
        return depAge;
    }

    public String getDepName() {
        return depName;
    }

    public String getDepType() {
        return depType;
    }

    public String getMessage() {
        return message;
    }

    public String getMorDespNameSlip() {
        return morDespNameSlip;
    }

    public String getName() {
        return name;
    }

    public String getSlipNo() {
        return slipNo;
    }
    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

}
