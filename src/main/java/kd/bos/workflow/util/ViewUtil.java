package kd.bos.workflow.util;

public class ViewUtil {
    public static kd.bos.form.IFormView getView(String p0) {
        return null;
    }
}
