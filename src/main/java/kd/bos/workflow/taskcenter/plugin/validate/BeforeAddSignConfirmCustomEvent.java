/*
 * Event arguments raised before an add-sign is confirmed. The task id and the add-sign details are
 * fixed by the constructor and have only getters. The extension-property map starts empty, and
 * handlers fill it or replace it.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.engine.dynprocess.AddSignInfo;

/**
 * 加签确认前的自定义事件，插件可补充扩展属性
 */
public class BeforeAddSignConfirmCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    private Long taskId;

    private AddSignInfo addSignInfo;

    /**
     * 扩展属性，确认时合入加签的扩展属性
     */
    private Map<String, Object> extProps = new HashMap<>();

    public BeforeAddSignConfirmCustomEvent(Object source, String key, String eventName, String eventArgs, Long taskId,
            AddSignInfo addSignInfo) {
        super(source, key, eventName, eventArgs);
        this.taskId = taskId;
        this.addSignInfo = addSignInfo;
    }

    public Long getTaskId() {
        return taskId;
    }

    public AddSignInfo getAddSignInfo() {
        return addSignInfo;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    /**
     * Replaces the initial empty map. After setExtProps(null), getExtProps returns null rather
     * than an empty map.
     */
    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }
}
