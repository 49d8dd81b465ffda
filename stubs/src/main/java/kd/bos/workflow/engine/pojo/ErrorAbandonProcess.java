// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.pojo;

/** One failed abandon; equal when every field is (EMPTY: none set, the abandon went through). */
public class ErrorAbandonProcess {
    public static kd.bos.workflow.engine.pojo.ErrorAbandonProcess EMPTY = new kd.bos.workflow.engine.pojo.ErrorAbandonProcess();
    private Object billNo;
    private Object businessKey;
    private Object entraBillName;
    private String errMsg;
    private String name;
    private Long processInstanceId;
    public <R>R setBillNo(Object p0) {
        this.billNo = p0;
        return null;
    }
    public <R>R setBusinessKey(Object p0) {
        this.businessKey = p0;
        return null;
    }
    public <R>R setEntraBillName(Object p0) {
        this.entraBillName = p0;
        return null;
    }
    public <R>R setErrMsg(String p0) {
        this.errMsg = p0;
        return null;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public <R>R setProcessInstanceId(Long p0) {
        this.processInstanceId = p0;
        return null;
    }
    public Object getBillNo() {
        return billNo;
    }
    public Object getBusinessKey() {
        return businessKey;
    }
    public Object getEntraBillName() {
        return entraBillName;
    }
    public String getErrMsg() {
        return errMsg;
    }
    public String getName() {
        return name;
    }
    public Long getProcessInstanceId() {
        return processInstanceId;
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ErrorAbandonProcess)) {
            return false;
        }
        ErrorAbandonProcess e = (ErrorAbandonProcess) o;
        return java.util.Objects.equals(billNo, e.billNo) && java.util.Objects.equals(businessKey, e.businessKey)
            && java.util.Objects.equals(entraBillName, e.entraBillName) && java.util.Objects.equals(errMsg, e.errMsg)
            && java.util.Objects.equals(name, e.name) && java.util.Objects.equals(processInstanceId, e.processInstanceId);
    }
    @Override
    public int hashCode() {
        return java.util.Objects.hash(billNo, businessKey, entraBillName, errMsg, name, processInstanceId);
    }
}
