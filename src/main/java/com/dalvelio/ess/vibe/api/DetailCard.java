package com.dalvelio.ess.vibe.api;

public class DetailCard {

    private String objectId;
    private String gender;
    private String dependentName;
    private String relationText;
    private String relation;
    private String slipNo;

    /**
     * Only objectId, gender, dependentName, relationText and relation are kept; every other argument is ignored.
     */
    public DetailCard(String empNo, String objectId, String gender, String dob,
                      String dependentName, String age, String maritalStatus, String email, String entitle,
                      String dispensary, String cnic, String startDate, String endDate, String otherData, String relationText, String relation, String empName) {
        this.objectId = objectId;
        this.gender = gender;
        this.dependentName = dependentName;
        this.relationText = relationText;
        this.relation = relation;
    }

    public String getDependentName() {
        return dependentName;
    }

    /**
     * slipNo is not set by the constructor and stays null until this is called.
     */
    public void setSlipNo(String slipNo){
        this.slipNo = slipNo;
    }

    public String getGender() {
        return gender;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getRelation() {
        return relation;
    }

    public String getRelationText() {
        return relationText;
    }

    public String getSlipNo() {
        return slipNo;
    }
}
