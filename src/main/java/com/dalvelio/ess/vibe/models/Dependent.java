/*
 * Holds one dependent row from the medical lookup response: a code, a name and a relation, each
 * under its upper-case JSON key. Only the code and name have getters, so the relation is stored
 * but never read back here.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dependent {
    @SerializedName("ZZCODE")
    @Expose
    private String zzcode;
    @SerializedName("ZZNAME")
    @Expose
    private String zzname;
    @SerializedName("ZZRELATION")
    @Expose
    private String zzrelation;

    public String getZzcode() {
        return zzcode;
    }

    public String getZzname() {
        return zzname;
    }

    public Dependent(String zzcode, String zzname, String zzrelation){
        this.zzcode = zzcode;
        this.zzname = zzname;
        this.zzrelation = zzrelation;
    }

}
