package com.dalvelio.ess.vibe.api;

import java.io.Serializable;

/**
 * Serializable, so it can be passed in a Bundle or Intent; every field must stay serializable.
 */
public class TicketForm implements Serializable
{
    public String employeeName;
    public String employeeNumber;
    public String requesterName;
    public String leaveType;
    public String location;
    public String endDate;
    public String workitemId;
    public String approver;
    public String designation;
    public String calendarDays;
    public String startDate;
    public String leave1;
    public String ownerId;
    public String createdAt;
    public String leave2;
    public String tagLabel;
    public String updatedAt;
    public String leave3;
    public String referenceCode;
    public String closedAt;
    public boolean submitted = false;

    /**
     * leave1, leave2, leave3 and calendarDays must not be null or this throws
     * NullPointerException.
     */
    public TicketForm(String employeeName, String employeeNumber, String requesterName, String leaveType, String location, String endDate, String workitemId, String approver, String designation, String calendarDays, String startDate, String leave1, String ownerId, String createdAt, String leave2, String tagLabel, String updatedAt, String leave3, String referenceCode, String closedAt) {
        // The literal text "null" in any case, e.g. "NULL", becomes a single space so the UI shows
        // a blank.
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
        this.requesterName = requesterName;
        this.leaveType = leaveType;
        this.location = location;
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
        this.createdAt = createdAt;
        this.ownerId = ownerId;
        this.tagLabel = tagLabel;
        this.updatedAt = updatedAt;
        this.referenceCode = referenceCode;
        this.closedAt = closedAt;
    }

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
