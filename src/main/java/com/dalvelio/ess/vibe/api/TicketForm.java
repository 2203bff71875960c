/*
 * Holds one work item with its employee, approver and date range, plus up to three extra leave
 * entries, each a leave value with its own start and end date. The constructor normalises the
 * three leave values and calendarDays before storing them. Every field is public, so callers may
 * also read or change fields directly. The only setter is setSubmitted.
 */
package com.dalvelio.ess.vibe.api;

import java.io.Serializable;

/**
 * Every field is a String or boolean, so Java serialization needs no custom handling.
 */
public class TicketForm implements Serializable
{
    public String employeeName;
    public String employeeNumber;
    public String workitemText;
    public String leaveType;
    public String workitemCreatedDate;
    public String endDate;
    public String workitemId;
    public String approver;
    public String designation;
    public String calendarDays;
    public String startDate;
    public String leave1;
    public String startDate1;
    public String endDate1;
    public String leave2;
    public String startDate2;
    public String endDate2;
    public String leave3;
    public String startDate3;
    public String endDate3;
    /**
     * Starts false for each new form; only setSubmitted or direct field access changes it.
     */
    public boolean submitted = false;

    /**
     * leave1, leave2, leave3 and calendarDays must not be null or this throws
     * NullPointerException.
     */
    public TicketForm(String employeeName, String employeeNumber, String workitemText, String leaveType, String workitemCreatedDate, String endDate, String workitemId, String approver, String designation, String calendarDays, String startDate, String leave1, String startDate1, String endDate1, String leave2, String startDate2, String endDate2, String leave3, String startDate3, String endDate3) {
        // The literal text "null" in any case, such as "NULL", becomes a single space, so an empty
        // slot shows as blank text; the matching start and end dates are stored unchanged.
        if(leave1.equalsIgnoreCase("null")){
            leave1 = " ";
        }

        if(leave2.equalsIgnoreCase("null")){
            leave2 = " ";
        }

        if(leave3.equalsIgnoreCase("null")){
            leave3 = " ";
        }
        this.employeeName = employeeName;
        this.employeeNumber = employeeNumber;
        this.workitemText = workitemText;
        this.leaveType = leaveType;
        this.workitemCreatedDate = workitemCreatedDate;
        this.endDate = endDate;
        this.workitemId = workitemId;
        this.approver = approver;
        this.designation = designation;
        // All whitespace is stripped, so " 2.0" becomes "2.0".
        this.calendarDays = calendarDays.replaceAll("\\s","");
        this.startDate = startDate;
        this.leave1 = leave1;
        this.leave2 = leave2;
        this.leave3 = leave3;
        this.endDate1 = endDate1;
        this.startDate1 = startDate1;
        this.startDate2 = startDate2;
        this.endDate2 = endDate2;
        this.startDate3 = startDate3;
        this.endDate3 = endDate3;
    }

    /**
     * Returns the whitespace-stripped value, not the raw argument.
     */
    public String getCalendarDays() {
        return calendarDays;
    }

    public void setSubmitted(boolean submitted){
        this.submitted = submitted;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getStartDate() {
        return startDate;
    }
}
