// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class CRRDimenTypeConstant {
    public static kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant BUSINESSFIELD = new kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant();
    public static kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant CONSTANT = new kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant();
    public static kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant EXPRESSION = new kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant();
    public <R>R getValue() {
        return null;
    }
}
