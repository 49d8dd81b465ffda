// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

public class ControlAp<T> {
    protected String id;
    protected String key;
    protected kd.bos.dataentity.entity.LocaleString name;
    /** The control's client metadata: its id, key and name. */
    public java.util.Map<String, Object> createControl() {
        java.util.Map<String, Object> control = new java.util.LinkedHashMap<>();
        control.put("id", id);
        control.put("key", key);
        control.put("name", name == null ? null : name.getLocaleValue());
        return control;
    }
    public String getId() {
        return id;
    }
    public String getKey() {
        return key;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }
    /**
     * This is always null here, unlike the platform, where it gives the id of the control's
     * container.
     */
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
