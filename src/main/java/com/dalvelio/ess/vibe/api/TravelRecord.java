package com.dalvelio.ess.vibe.api;

/**
 * One trip request awaiting approval, as listed by TravelActivity. Every value is kept as the
 * server sent it.
 */
public class TravelRecord {

    public String wid;
    public String wcd;
    public String tripNumber;
    public String epi;
    public String designation;
    public String approver;
    public String cost;
    public String description;
    public String employeeName;

    /**
     * Nine strings in a fixed order, all of the same type, so a swapped pair still compiles. The
     * fields are public as well as readable through the getters, and cost stays text.
     */
    public TravelRecord(String wid, String wcd, String tripNumber, String epi, String designation, String approver, String cost, String description, String employeeName) {
        this.wid = wid;
        this.wcd = wcd;
        this.tripNumber = tripNumber;
        this.epi = epi;
        this.designation = designation;
        this.approver = approver;
        this.cost = cost;
        this.description = description;
        this.employeeName = employeeName;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEpi() {
        return epi;
    }

    public String getTripNumber() {
        return tripNumber;
    }
}
