// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class ExpireOperation {
    private String config;
    private String id;
    private String name;
    private String operationNumber;
    public String getConfig() {
        return config;
    }
    public void setConfig(String p0) {
        this.config = p0;
    }
    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getName() {
        return name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public String getOperationNumber() {
        return operationNumber;
    }
    public void setOperationNumber(String p0) {
        this.operationNumber = p0;
    }
}
