/*
 * Describes one hospital with its region and city codes, its name, a status and a second hospital
 * code. The JSON key for regCode is "regionCode" rather than the field name.
 * MedicalLookUpsGeneralResponse sorts hospitals by hospName, and toString returns that same name.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hospital {
    @SerializedName("hospCode")
    @Expose
    private String hospCode;
    @SerializedName("regionCode")
    @Expose
    private String regCode;
    @SerializedName("cityCode")
    @Expose
    private String cityCode;
    @SerializedName("hospName")
    @Expose
    private String hospName;
    @SerializedName("hospStatus")
    @Expose
    private String hospStatus;
    /**
     * ptclHospCode, hospStatus and regCode have no getters here and are only stored.
     */
    @SerializedName("ptclHospCode")
    @Expose
    private String ptclHospCode;

    /**
     * Stores all six strings as given, with no parsing or checks, so a null name reaches toString
     * and the hospital sort unchanged.
     */
    public Hospital(String hospCode, String regCode, String cityCode, String hospName, String hospStatus, String ptclHospCode){
        this.hospCode = hospCode;
        this.regCode = regCode;
        this.cityCode = cityCode;
        this.hospName = hospName;
        this.hospStatus = hospStatus;
        this.ptclHospCode = ptclHospCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getHospCode() {
        return hospCode;
    }

    public String getHospName() {
        return hospName;
    }

    @Override
    public String toString() {
        return hospName;
    }
}
