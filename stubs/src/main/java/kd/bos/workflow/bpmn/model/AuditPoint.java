// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AuditPoint {
    private String displayname;
    private String id;
    private String type;
    private boolean immediately;
    private String instruction;
    private boolean needmark;
    private boolean needreason;
    public String getDisplayname() {
        return displayname;
    }
    public void setDisplayname(String p0) {
        this.displayname = p0;
    }
    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getType() {
        return type;
    }
    public void setType(String p0) {
        this.type = p0;
    }
    public boolean isImmediately() {
        return immediately;
    }
    public void setImmediately(boolean p0) {
        this.immediately = p0;
    }
    public String getInstruction() {
        return instruction;
    }
    public void setInstruction(String p0) {
        this.instruction = p0;
    }
    public boolean isNeedmark() {
        return needmark;
    }
    public void setNeedmark(boolean p0) {
        this.needmark = p0;
    }
    public boolean isNeedreason() {
        return needreason;
    }
    public void setNeedreason(boolean p0) {
        this.needreason = p0;
    }
}
