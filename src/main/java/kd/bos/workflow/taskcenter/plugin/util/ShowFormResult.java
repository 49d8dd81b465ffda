package kd.bos.workflow.taskcenter.plugin.util;

public class ShowFormResult {
    public <R>R getErrorMsg() {
        return null;
    }
    public <R>R getParameter() {
        return null;
    }
    public boolean isSuccess() {
        return false;
    }
    public <R>R setErrorMsg(String p0) {
        return null;
    }
    public <R>R setParameter(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    public <R>R setSuccess(boolean p0) {
        return null;
    }
}
