// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AdvAppScheme {
    public String getSchemeNumber() {
        return schemeNumber;
    }
    private String schemeNumber;
    public void setSchemeNumber(String p0) {
        this.schemeNumber = p0;
    }
}
