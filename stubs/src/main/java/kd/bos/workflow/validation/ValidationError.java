// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.validation;

/** One finding of the process validator; values set are stored and given back. */
public class ValidationError {
    private String activityId;
    private String entityNumber;
    private String info;
    private String infoType;
    private String objName;
    private String objType;
    private String secondTitle;
    private String title;
    private String defaultDescription;
    private boolean bizFlowEntityValidError;
    public String getActivityId() { return activityId; }
    public void setActivityId(String p0) { this.activityId = p0; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String p0) { this.entityNumber = p0; }
    public String getInfo() {
        return info;
    }
    public void setInfo(String p0) {
        this.info = p0;
    }
    public String getInfoType() { return infoType; }
    public void setInfoType(String p0) { this.infoType = p0; }
    public String getObjName() {
        return objName;
    }
    public void setObjName(String p0) {
        this.objName = p0;
    }
    public String getObjType() { return objType; }
    public void setObjType(String p0) { this.objType = p0; }
    public String getSecondTitle() {
        return secondTitle;
    }
    public void setSecondTitle(String p0) {
        this.secondTitle = p0;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String p0) {
        this.title = p0;
    }
    public String getDefaultDescription() { return defaultDescription; }
    public void setDefaultDescription(String p0) { this.defaultDescription = p0; }
    public boolean isBizFlowEntityValidError() { return bizFlowEntityValidError; }
    public void setBizFlowEntityValidError(boolean p0) { this.bizFlowEntityValidError = p0; }
}
