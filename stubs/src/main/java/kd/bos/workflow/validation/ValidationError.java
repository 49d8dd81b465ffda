// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.validation;

public class ValidationError {
    private String info;
    private String objName;
    private String secondTitle;
    private String title;
    public <R>R getActivityId() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public String getInfo() {
        return info;
    }
    public <R>R getInfoType() {
        return null;
    }
    public String getObjName() {
        return objName;
    }
    public <R>R getObjType() {
        return null;
    }
    public String getSecondTitle() {
        return secondTitle;
    }
    public String getTitle() {
        return title;
    }
    public boolean isBizFlowEntityValidError() {
        return false;
    }
    public <R>R setDefaultDescription(String p0) {
        return null;
    }
    public void setInfo(String p0) {
        this.info = p0;
    }
    public void setObjName(String p0) {
        this.objName = p0;
    }
    public void setSecondTitle(String p0) {
        this.secondTitle = p0;
    }
    public void setTitle(String p0) {
        this.title = p0;
    }
}
