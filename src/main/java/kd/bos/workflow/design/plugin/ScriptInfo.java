package kd.bos.workflow.design.plugin;

public class ScriptInfo {
    public String getAppId() {
        return null;
    }
    public <R>R getClassname() {
        return null;
    }
    public <R>R getCloudId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R setAppId(String p0) {
        return null;
    }
    public <R>R setClassname(String p0) {
        return null;
    }
    public <R>R setCloudId(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
