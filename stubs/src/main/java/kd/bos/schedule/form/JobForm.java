// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

public class JobForm {
    public static <R>R dispatch(kd.bos.schedule.form.JobFormInfo p0, kd.bos.form.IFormView p1) {
        return null;
    }
}
