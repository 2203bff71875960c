/*
 * Pairs a region code with its name under the REG_CODE and REG_NAME keys. City carries the same
 * REG_CODE key, which is what ties each city to a region.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Region {

    @SerializedName("REG_CODE")
    @Expose
    private String regCode;
    @SerializedName("REG_NAME")
    @Expose
    private String regName;

    public Region(String regCode, String regName){
        this.regCode = regCode;
        this.regName = regName;
    }

    public String getRegCode(){
        return regCode;
    }

    public String getRegName() {
        return regName;
    }
}
