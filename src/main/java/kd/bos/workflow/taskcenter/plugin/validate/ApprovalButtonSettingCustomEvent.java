/*
 * Event argument that hands listeners the approval page's button settings for one scene, grouped
 * by toolbar key. Listeners may edit the lists in place or swap in a new map, and set modified to
 * flag the change; the scene itself is read-only.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

/**
 * 审批按钮设置的自定义事件，插件可修改按钮设置集合并标记为已修改
 */
public class ApprovalButtonSettingCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;
    public static final String KEY_PC_FORBUTTONSETTINGMAP = "key_pc_forbuttonsettingmap";
    /**
     * Scene values for the to-do, handled and coordinated pages, matching the scene field.
     */
    public static final String SCENE_TOHANDLE = "scene_tohandle";
    public static final String SCENE_HANDLED = "scene_handled";
    public static final String SCENE_COORDINATED = "scene_coordinated";

    /**
     * 当前场景：待办、已办、协办
     */
    private String scene;

    /**
     * key为按钮工具栏的key，value为按钮设置集合
     */
    private Map<String, List<ApprovalButtonSetting>> buttonSettingMap;

    /**
     * 插件修改了按钮设置后置为true
     */
    private boolean modified = false;

    public ApprovalButtonSettingCustomEvent(Object source, String key, String eventName, String eventArgs, String scene,
            Map<String, List<ApprovalButtonSetting>> buttonSettingMap) {
        super(source, key, eventName, eventArgs);
        this.scene = scene;
        this.buttonSettingMap = buttonSettingMap;
    }

    public String getScene() {
        return scene;
    }

    public Map<String, List<ApprovalButtonSetting>> getButtonSettingMap() {
        return buttonSettingMap;
    }

    public void setButtonSettingMap(Map<String, List<ApprovalButtonSetting>> buttonSettingMap) {
        this.buttonSettingMap = buttonSettingMap;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Nothing here sets this automatically; a listener that changes the map or its buttons must
     * set it itself.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
