// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

public class ControlAp<T> {
    public java.util.Map<String, Object> createControl() {
        return null;
    }
    public String getId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return null;
    }
    public String getParentId() {
        return null;
    }
    public String getVisible() {
        return null;
    }
    public boolean isHidden() {
        return false;
    }
    public boolean isInvisible() {
        return false;
    }
}
