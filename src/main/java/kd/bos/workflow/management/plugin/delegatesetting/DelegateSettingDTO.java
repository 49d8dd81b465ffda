package kd.bos.workflow.management.plugin.delegatesetting;

public class DelegateSettingDTO {
    public <R>R setAssignorId(Object p0) {
        return null;
    }
    public <R>R setAssignorName(String p0) {
        return null;
    }
    public <R>R setId(Object p0) {
        return null;
    }
    public <R>R setTrusteeId(Object p0) {
        return null;
    }
    public <R>R setTrusteeName(String p0) {
        return null;
    }
}
