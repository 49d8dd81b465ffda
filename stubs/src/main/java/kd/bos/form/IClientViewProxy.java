// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class IClientViewProxy {
    public <R>R addAction(String p0, Object p1) {
        return null;
    }
    public <R>R addAction(String p0, java.util.HashMap<String,Object> p1, String p2) {
        return null;
    }
    public <R>R getViewState(String p0) {
        return null;
    }
    public <R>R invokeControlMethod(String p0, String p1) {
        return null;
    }
    public <R>R invokeControlMethod(String p0, String p1, Object[] p2) {
        return null;
    }
    public <R>R invokeControlMethod(String p0, String p1, java.util.List<kd.bos.workflow.validation.ValidationError> p2, String p3) {
        return null;
    }
    public <R>R setFieldProperty(String p0, String p1, Object p2) {
        return null;
    }
}
