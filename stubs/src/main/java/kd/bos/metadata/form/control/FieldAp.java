// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class FieldAp extends kd.bos.metadata.form.ControlAp {
    public <R>R getDisplayFormatString() {
        return null;
    }
    public <R>R getFieldId() {
        return null;
    }
    public boolean isNoDisplayScaleZero() {
        return false;
    }
    public <R>R setComboShowStyle(int p0) {
        return null;
    }
    public <R>R setCtlTips(kd.bos.entity.Tips p0) {
        return null;
    }
    /**
     * The field is dropped here, so getFieldId stays null; the platform binds it to the control.
     */
    public <R>R setField(Object p0) {
        return null;
    }
    public <R>R setFieldStyle(int p0) {
        return null;
    }
    public <R>R setFireUpdEvt(Object p0) {
        return null;
    }
    public <R>R setHeight(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setId(String p0) {
        this.id = p0;
        return null;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.name = p0;
        return null;
    }
    public <R>R setShowTitle(Boolean p0) {
        return null;
    }
    public <R>R setStyle(kd.bos.metadata.form.Style p0) {
        return null;
    }
    public <R>R setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
