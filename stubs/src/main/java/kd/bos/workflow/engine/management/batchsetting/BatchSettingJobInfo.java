// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatchSettingJobInfo {
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String caption;
    private String clickClassName;
    private String name;
    private String taskClassname;

    public <R>R putParam(String p0, Object p1) {
        params.put(p0, p1);
        return null;
    }
    public Map<String, Object> getParams() {
        return params;
    }
    public <R>R setCaption(String p0) {
        this.caption = p0;
        return null;
    }
    public String getCaption() {
        return caption;
    }
    public <R>R setClickClassName(String p0) {
        this.clickClassName = p0;
        return null;
    }
    public String getClickClassName() {
        return clickClassName;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public String getName() {
        return name;
    }
    public <R>R setTaskClassname(String p0) {
        this.taskClassname = p0;
        return null;
    }
    public String getTaskClassname() {
        return taskClassname;
    }
}
