/*
 * Wait node bean that presets type to "WaitTask" and keeps its timing settings as an untyped map.
 */
package kd.bos.workflow.aimodeling.model;

import java.util.Map;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 等待节点：计时设置按 JSON 原样保存
 */
public class AIWaitTask extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * Values stay plain Objects, so readers must cast each entry. The map is null until set.
     */
    private Map<String, Object> timingModel;

    public AIWaitTask() {
        super();
        this.type = "WaitTask";
    }

    /**
     * @return the timingModel
     */
    public Map<String, Object> getTimingModel() {
        return this.timingModel;
    }

    /**
     * @param timingModel the timingModel to set
     */
    public void setTimingModel(Map<String, Object> timingModel) {
        this.timingModel = timingModel;
    }

}
