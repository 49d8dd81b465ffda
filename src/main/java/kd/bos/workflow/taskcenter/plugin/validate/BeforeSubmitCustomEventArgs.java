/*
 * Event arguments handed to handlers before an approval is submitted. The constructor fixes the
 * next-node list, the business key and the submit variables, and these have only getters. Handlers
 * answer through the mutable part: a cancel flag, an optional confirmation prompt, and two maps
 * for dynamic-node data and custom variables that both start empty.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

/**
 * 审批提交前的自定义事件，允许客户在提交前进行额外校验、补充动态节点信息和流程变量
 */
public class BeforeSubmitCustomEventArgs extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so it is true only if a handler sets it.
     */
    private boolean cancel = false;

    /**
     * Also starts false, so an untouched event neither cancels nor asks for confirmation.
     */
    private boolean showConfirmTips = false;

    /**
     * Has no default and stays null unless a handler sets it; it pairs with showConfirmTips.
     */
    private String confirmTips;

    /**
     * 下一节点信息
     */
    private List<NextUserTaskNode> nextUserTaskNodes;

    /**
     * 业务标识
     */
    private String bizIdentifyKey;

    /**
     * 提交时的流程变量
     */
    private Map<String, Object> variables;

    /**
     * 动态节点信息
     */
    private Map<String, Object> dynNodeInfo = new HashMap<>();

    /**
     * 自定义流程变量
     */
    private Map<String, Object> customVariables = new HashMap<>();

    /**
     * The three passed-in values are stored by reference, not copied. A handler that changes the
     * returned list or variables map changes the caller's own objects.
     */
    public BeforeSubmitCustomEventArgs(Object source, String key, String eventName, String eventArgs,
            List<NextUserTaskNode> nextUserTaskNodes, String bizIdentifyKey, Map<String, Object> variables) {
        super(source, key, eventName, eventArgs);
        this.nextUserTaskNodes = nextUserTaskNodes;
        this.bizIdentifyKey = bizIdentifyKey;
        this.variables = variables;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isShowConfirmTips() {
        return showConfirmTips;
    }

    public void setShowConfirmTips(boolean showConfirmTips) {
        this.showConfirmTips = showConfirmTips;
    }

    public String getConfirmTips() {
        return confirmTips;
    }

    public void setConfirmTips(String confirmTips) {
        this.confirmTips = confirmTips;
    }

    public List<NextUserTaskNode> getNextUserTaskNodes() {
        return nextUserTaskNodes;
    }

    public String getBizIdentifyKey() {
        return bizIdentifyKey;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public Map<String, Object> getDynNodeInfo() {
        return dynNodeInfo;
    }

    /**
     * Replacing the map drops anything already added to the initial empty one; passing null makes
     * getDynNodeInfo return null.
     */
    public void setDynNodeInfo(Map<String, Object> dynNodeInfo) {
        this.dynNodeInfo = dynNodeInfo;
    }

    public Map<String, Object> getCustomVariables() {
        return customVariables;
    }

    public void setCustomVariables(Map<String, Object> customVariables) {
        this.customVariables = customVariables;
    }
}
