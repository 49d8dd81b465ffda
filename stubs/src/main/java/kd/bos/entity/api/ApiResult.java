// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.api;

public class ApiResult {
    @SuppressWarnings("unchecked")
    public <R>R getData() {
        return (R) data;
    }
    public <R>R setData(java.util.List<java.util.Map<String,Object>> p0) {
        this.data = p0;
        return null;
    }
    public <R>R setErrorCode(String p0) {
        this.errorCode = p0;
        return null;
    }
    public <R>R setSuccess(boolean p0) {
        this.success = p0;
        return null;
    }
    private Object data;
    private String errorCode;
    private boolean success;
    public boolean getSuccess() {
        return success;
    }
    public String getErrorCode() {
        return errorCode;
    }
}
