package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * One participant rule. Every field is an optional string, and nothing here checks that the fields
 * fit together or that type matches relationType.
 */
public class AIParticipantEntry implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String type;

    /**
     * The comment lists Self, Direct, Indirect and Custom; the value is stored unchecked.
     */
    private String relationType; // Self/Direct/Indirect/Custom

    private String showText;

    private String refPerson;

    private String personRelation;

    private String reportType;

    private String value;

    private String roleId;

    private String orgField;

    private String refOrg;

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the relationType
     */
    public String getRelationType() {
        return this.relationType;
    }

    /**
     * @param relationType the relationType to set
     */
    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    /**
     * @return the showText
     */
    public String getShowText() {
        return this.showText;
    }

    /**
     * @param showText the showText to set
     */
    public void setShowText(String showText) {
        this.showText = showText;
    }

    /**
     * @return the refPerson
     */
    public String getRefPerson() {
        return this.refPerson;
    }

    /**
     * @param refPerson the refPerson to set
     */
    public void setRefPerson(String refPerson) {
        this.refPerson = refPerson;
    }

    /**
     * @return the personRelation
     */
    public String getPersonRelation() {
        return this.personRelation;
    }

    /**
     * @param personRelation the personRelation to set
     */
    public void setPersonRelation(String personRelation) {
        this.personRelation = personRelation;
    }

    /**
     * @return the reportType
     */
    public String getReportType() {
        return this.reportType;
    }

    /**
     * @param reportType the reportType to set
     */
    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the roleId
     */
    public String getRoleId() {
        return this.roleId;
    }

    /**
     * @param roleId the roleId to set
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * @return the orgField
     */
    public String getOrgField() {
        return this.orgField;
    }

    /**
     * @param orgField the orgField to set
     */
    public void setOrgField(String orgField) {
        this.orgField = orgField;
    }

    /**
     * @return the refOrg
     */
    public String getRefOrg() {
        return this.refOrg;
    }

    /**
     * @param refOrg the refOrg to set
     */
    public void setRefOrg(String refOrg) {
        this.refOrg = refOrg;
    }
}
