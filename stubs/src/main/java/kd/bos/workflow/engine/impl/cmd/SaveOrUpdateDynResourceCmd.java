// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd;

public class SaveOrUpdateDynResourceCmd {
    public static kd.bos.workflow.bpmn.model.UserTask createUserTask(String p0, kd.bos.workflow.bpmn.model.BpmnModel p1, String p2) {
        return null;
    }
}
