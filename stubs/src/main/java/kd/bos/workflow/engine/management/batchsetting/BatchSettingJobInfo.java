// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

public class BatchSettingJobInfo {
    public <R>R putParam(String p0, Object p1) {
        return null;
    }
    public <R>R setCaption(String p0) {
        return null;
    }
    public <R>R setClickClassName(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setTaskClassname(String p0) {
        return null;
    }
}
