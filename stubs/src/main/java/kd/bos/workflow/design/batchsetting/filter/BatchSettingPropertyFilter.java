// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.batchsetting.filter;

public class BatchSettingPropertyFilter {
    public <R>R filterProperties(Object p0, Object p1, java.util.Map<String,Object> p2) {
        return null;
    }
}
