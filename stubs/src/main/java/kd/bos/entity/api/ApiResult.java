// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.api;

public class ApiResult {
    public <R>R getData() {
        return null;
    }
    public <R>R setData(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
    public <R>R setErrorCode(String p0) {
        return null;
    }
    public <R>R setSuccess(boolean p0) {
        return null;
    }
}
