/*
 * Holds one employee's profile block as it arrives under EMP_INFO, with every value kept as a
 * string, grade and status included. There are no setters, so the values come from the parsed
 * JSON. Only four fields can be read back: the number, the name, the designation and the EMPBPST
 * value, while the area, job and position fields stay stored but unread.
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmpInfo {
    @SerializedName("EMPNO")
    @Expose
    private String empno;
    @SerializedName("EMPNAME")
    @Expose
    private String empname;
    @SerializedName("EMPDESIG")
    @Expose
    private String empdesig;
    @SerializedName("EMPBPS")
    @Expose
    private String empbps;
    @SerializedName("EMPBPST")
    @Expose
    private String empbpst;
    @SerializedName("EMPSTATUS")
    @Expose
    private String empstatus;
    @SerializedName("PERSAREA")
    @Expose
    private String persarea;
    @SerializedName("PERSAREA_TX")
    @Expose
    private String persareaTx;
    @SerializedName("SUBAREA")
    @Expose
    private String subarea;
    @SerializedName("SUBAREA_TX")
    @Expose
    private String subareaTx;
    @SerializedName("JOBKEY")
    @Expose
    private String jobkey;
    @SerializedName("EMPJOBKEY")
    @Expose
    private String empjobkey;
    @SerializedName("EMPPOSITION")
    @Expose
    private String empposition;

    public String getEmpbpst() {
        return empbpst;
    }

    public String getEmpdesig() {
        return empdesig;
    }

    public String getEmpname() {
        return empname;
    }

    public String getEmpno() {
        return empno;
    }
}
