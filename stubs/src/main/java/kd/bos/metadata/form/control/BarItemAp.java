// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class BarItemAp extends kd.bos.metadata.form.ControlAp {
    public java.util.Map<String, Object> createControl() {
        return null;
    }
    public java.util.List<kd.bos.metadata.entity.commonfield.DropdownItem> getDropdownItems() {
        return null;
    }
    public <R>R setBackColor(Object p0) {
        return null;
    }
    public <R>R setButtonStyle(int p0) {
        return null;
    }
    public <R>R setForeColor(Object p0) {
        return null;
    }
    public <R>R setHeight(Object p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setOperationStyle(int p0) {
        return null;
    }
    public <R>R setRadius(String p0) {
        return null;
    }
}
