// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

@SuppressWarnings("unchecked")
public class ParticipantModelEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntity {
    private String businessOrgField;
    private String description;
    private String dimensionField;
    private long id;
    private String orgRelation;
    private String personRelation;
    private String property;
    private String referenceOrg;
    private String referenceOrgShowValue;
    private String referencePerson;
    private String relationType;
    private String reportType;
    private long roleId;
    private String type;
    private String value;
    public <R>R getId() {
        return (R) Long.valueOf(id);
    }
    public <R>R getType() {
        return (R) type;
    }
    public <R>R setBusinessOrgField(String p0) {
        this.businessOrgField = p0;
        return null;
    }
    public <R>R setDescription(String p0) {
        this.description = p0;
        return null;
    }
    public <R>R setDimensionField(String p0) {
        this.dimensionField = p0;
        return null;
    }
    public <R>R setId(long p0) {
        this.id = p0;
        return null;
    }
    public <R>R setOrgRelation(String p0) {
        this.orgRelation = p0;
        return null;
    }
    public <R>R setPersonRelation(String p0) {
        this.personRelation = p0;
        return null;
    }
    public <R>R setProperty(String p0) {
        this.property = p0;
        return null;
    }
    public <R>R setReferenceOrg(String p0) {
        this.referenceOrg = p0;
        return null;
    }
    public <R>R setReferenceOrgShowValue(String p0) {
        this.referenceOrgShowValue = p0;
        return null;
    }
    public <R>R setReferencePerson(String p0) {
        this.referencePerson = p0;
        return null;
    }
    public <R>R setRelationType(String p0) {
        this.relationType = p0;
        return null;
    }
    public <R>R setReportType(String p0) {
        this.reportType = p0;
        return null;
    }
    public <R>R setRoleId(long p0) {
        this.roleId = p0;
        return null;
    }
    public <R>R setType(String p0) {
        this.type = p0;
        return null;
    }
    public <R>R setValue(String p0) {
        this.value = p0;
        return null;
    }
    public String getValue() {
        return value;
    }
    public String getBusinessOrgField() {
        return businessOrgField;
    }
    public String getDescription() {
        return description;
    }
    /** The role's dimension values of this participant, a JSON map keyed by the dimensions' entity numbers. */
    public String getDimensionField() {
        return dimensionField;
    }
    public String getOrgRelation() {
        return orgRelation;
    }
    public String getPersonRelation() {
        return personRelation;
    }
    public String getProperty() {
        return property;
    }
    public String getReferenceOrg() {
        return referenceOrg;
    }
    public String getReferenceOrgShowValue() {
        return referenceOrgShowValue;
    }
    public String getReferencePerson() {
        return referencePerson;
    }
    public String getRelationType() {
        return relationType;
    }
    public String getReportType() {
        return reportType;
    }
    public long getRoleId() {
        return roleId;
    }
}
