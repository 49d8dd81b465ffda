// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class DataSelectEvent extends java.util.EventObject {
    private kd.bos.form.CloseCallBack closeCallBack;
    private boolean multiple = true;
    private kd.bos.form.FormShowParameter formShowParameter;
    public DataSelectEvent(Object p0) {
        super(p0);
    }
    public kd.bos.form.CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }
    public void setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        this.closeCallBack = p0;
    }
    public boolean isMultiple() {
        return multiple;
    }
    public void setMultiple(boolean p0) {
        this.multiple = p0;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
    public void setFormShowParameter(kd.bos.form.FormShowParameter p0) {
        this.formShowParameter = p0;
    }
}
