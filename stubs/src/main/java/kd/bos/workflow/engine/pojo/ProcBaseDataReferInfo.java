// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.pojo;

/** One row of the process base data check: the exported record, the target's match and the error text. */
public class ProcBaseDataReferInfo {
    private String entityName;
    private String errorInfo;
    private String name;
    private String number;
    private Long orgId;
    private String procName;
    private String procNumber;
    private Long tarId;
    private String tarNumber;
    public String getEntityName() {
        return entityName;
    }
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
    public String getErrorInfo() {
        return errorInfo;
    }
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public Long getOrgId() {
        return orgId;
    }
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
    public String getProcName() {
        return procName;
    }
    public String getProcNumber() {
        return procNumber;
    }
    public Long getTarId() {
        return tarId;
    }
    public void setTarId(Long tarId) {
        this.tarId = tarId;
    }
    public String getTarNumber() {
        return tarNumber;
    }
    public void setTarNumber(String tarNumber) {
        this.tarNumber = tarNumber;
    }
    public void setProcName(String p0) {
        this.procName = p0;
    }
    public void setProcNumber(String p0) {
        this.procNumber = p0;
    }
}
