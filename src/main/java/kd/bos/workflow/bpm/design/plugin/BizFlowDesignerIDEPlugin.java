package kd.bos.workflow.bpm.design.plugin;

import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;

/**
 * 业务流程设计器插件
 */
public class BizFlowDesignerIDEPlugin extends WorkflowDesignerIDEPlugin {

}
