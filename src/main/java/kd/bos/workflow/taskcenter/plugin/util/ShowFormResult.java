/*
 * Plain result holder for building a form to show: a success flag, the form show parameter and an
 * error message. Nothing ties these fields together, and success stays false until it is set.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import kd.bos.form.FormShowParameter;

/**
 * ShowForm构建结果：成功时带页面参数，失败时带错误信息
 */
public class ShowFormResult {

    private boolean success;

    private FormShowParameter parameter;

    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public FormShowParameter getParameter() {
        return parameter;
    }

    public void setParameter(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
