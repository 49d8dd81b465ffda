// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

/** How a filter dimension is set: by a fixed value ("1"), a bill field ("2") or an expression ("3"). */
public class CRRDimenTypeConstant {
    public static kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant BUSINESSFIELD = new kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant("2");
    public static kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant CONSTANT = new kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant("1");
    public static kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant EXPRESSION = new kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant("3");
    private final String value;
    private CRRDimenTypeConstant(String value) {
        this.value = value;
    }
    @SuppressWarnings("unchecked")
    public <R>R getValue() {
        return (R) value;
    }
}
