// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.openapi.common.result;

@SuppressWarnings("unchecked")
public class CustomApiResult<T> {
    public static <R>R fail(String p0, String p1) {
        CustomApiResult<Object> r = new CustomApiResult<>();
        r.status = false;
        r.errorCode = p0;
        r.message = p1;
        return (R) r;
    }
    public static <R>R success(java.util.Map<String,Object> p0) {
        CustomApiResult<Object> r = new CustomApiResult<>();
        r.status = true;
        r.errorCode = "0";
        r.data = p0;
        return (R) r;
    }

    // Stand-in state: what the host writes back as JSON.
    private boolean status;
    private String errorCode;
    private String message;
    private T data;

    public boolean isStatus() {
        return status;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public String getMessage() {
        return message;
    }
    public T getData() {
        return data;
    }
}
