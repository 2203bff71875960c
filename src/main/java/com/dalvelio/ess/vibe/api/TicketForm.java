package com.dalvelio.ess.vibe.api;

import java.io.Serializable;

/**
 * Serializable, so it can be passed in a Bundle or Intent; every field must stay serializable.
 */
public class TicketForm implements Serializable
{
    public String requestId;
    public String requestType;
    public String requesterName;
    public String department;
    public String location;
    public String category;
    public String priority;
    public String status;
    public String description;
    public String phoneNumber;
    public String assignee;
    public String subject;
    public String ownerId;
    public String createdAt;
    public String secondaryInfo;
    public String tagLabel;
    public String updatedAt;
    public String notes;
    public String referenceCode;
    public String closedAt;
    public boolean submitted = false;

    /**
     * subject, secondaryInfo, notes and phoneNumber must not be null or this throws
     * NullPointerException.
     */
    public TicketForm(String requestId, String requestType, String requesterName, String department, String location, String category, String priority, String status, String description, String phoneNumber, String assignee, String subject, String ownerId, String createdAt, String secondaryInfo, String tagLabel, String updatedAt, String notes, String referenceCode, String closedAt) {
        // The literal text "null" in any case, e.g. "NULL", becomes a single space so the UI shows
        // a blank.
        if(subject.equalsIgnoreCase("null")){
            subject = " ";
        }

        if(secondaryInfo.equalsIgnoreCase("null")){
            secondaryInfo = " ";
        }

        if(notes.equalsIgnoreCase("null")){
            notes = " ";
        }
        this.requestId = requestId;
        this.requestType = requestType;
        this.requesterName = requesterName;
        this.department = department;
        this.location = location;
        this.category = category;
        this.priority = priority;
        this.status = status;
        this.description = description;
        // All whitespace is stripped, so "051 123 4567" becomes "0511234567".
        this.phoneNumber = phoneNumber.replaceAll("\\s","");
        this.assignee = assignee;
        this.subject = subject;
        this.secondaryInfo = secondaryInfo;
        this.notes = notes;
        this.createdAt = createdAt;
        this.ownerId = ownerId;
        this.tagLabel = tagLabel;
        this.updatedAt = updatedAt;
        this.referenceCode = referenceCode;
        this.closedAt = closedAt;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setSubmitted(boolean submitted){
        this.submitted = submitted;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDepartment() {
        return department;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAssignee() {
        return assignee;
    }
}
