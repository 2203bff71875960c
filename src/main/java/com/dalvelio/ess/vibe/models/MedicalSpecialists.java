/*
 * Pairs a specialty code with its display name. MedicalLookUpsGeneralResponse orders lists of
 * these by spName and puts "Select speciality" first.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedicalSpecialists {

    @SerializedName("spCode")
    @Expose
    private String spCode;
    @SerializedName("spName")
    @Expose
    private String spName;

    public MedicalSpecialists(String spCode, String spName){
        this.spCode = spCode;
        this.spName = spName;
    }

    public String getSpCode() {
        return spCode;
    }

    public String getSpName() {
        return spName;
    }
}
