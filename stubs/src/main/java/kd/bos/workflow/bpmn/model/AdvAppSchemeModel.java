// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AdvAppSchemeModel {
    public <R>R getAdvAppSchemes() {
        return null;
    }
    public <R>R getScAnalSchemes() {
        return null;
    }
    public boolean isAdvAppSchemeWhenMatch() {
        return false;
    }
}
