// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ParticipantModelEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntity {
    public <R>R getId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setBusinessOrgField(String p0) {
        return null;
    }
    public <R>R setDescription(String p0) {
        return null;
    }
    public <R>R setId(long p0) {
        return null;
    }
    public <R>R setOrgRelation(String p0) {
        return null;
    }
    public <R>R setPersonRelation(String p0) {
        return null;
    }
    public <R>R setProperty(String p0) {
        return null;
    }
    public <R>R setReferenceOrg(String p0) {
        return null;
    }
    public <R>R setReferenceOrgShowValue(String p0) {
        return null;
    }
    public <R>R setReferencePerson(String p0) {
        return null;
    }
    public <R>R setRelationType(String p0) {
        return null;
    }
    public <R>R setReportType(String p0) {
        return null;
    }
    public <R>R setRoleId(long p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
    public <R>R setValue(String p0) {
        return null;
    }
    public String getValue() {
        return null;
    }
}
