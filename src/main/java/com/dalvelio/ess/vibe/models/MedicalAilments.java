/*
 * Pairs an ailment code with its display name. MedicalLookUpsGeneralResponse sorts lists of these
 * by aiName and keeps the "Select ailment type" entry first.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedicalAilments {

    @SerializedName("aiCode")
    @Expose
    private String aiCode;
    @SerializedName("aiName")
    @Expose
    private String aiName;

    public MedicalAilments(String aiCode, String aiName){
        this.aiCode = aiCode;
        this.aiName = aiName;
    }

    public String getAiCode() {
        return aiCode;
    }

    public String getAiName() {
        return aiName;
    }
}
