// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AdvAppScheme {
    private String schemeNumber;
    public String getSchemeNumber() {
        return schemeNumber;
    }
    public void setSchemeNumber(String p0) {
        this.schemeNumber = p0;
    }
}
