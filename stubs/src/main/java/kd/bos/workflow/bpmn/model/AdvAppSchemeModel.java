// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class AdvAppSchemeModel {
    private java.util.List<AdvAppScheme> advAppSchemes;
    private java.util.List<AdvAppScheme> scAnalSchemes;
    private boolean advAppSchemeWhenMatch;
    public <R>R getAdvAppSchemes() {
        return (R) advAppSchemes;
    }
    public <R>R getScAnalSchemes() {
        return (R) scAnalSchemes;
    }
    public boolean isAdvAppSchemeWhenMatch() {
        return advAppSchemeWhenMatch;
    }
    public void setAdvAppSchemes(java.util.List<AdvAppScheme> p0) {
        this.advAppSchemes = p0;
    }
    public void setScAnalSchemes(java.util.List<AdvAppScheme> p0) {
        this.scAnalSchemes = p0;
    }
    public void setAdvAppSchemeWhenMatch(boolean p0) {
        this.advAppSchemeWhenMatch = p0;
    }
}
