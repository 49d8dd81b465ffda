// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class BasedataFormListType {
    public static kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType BOS_ADMINORGLISTF7 = new kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType();
    public static kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType BOS_LISTF7 = new kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType();
    public static kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType BOS_USERTREELISTF7 = new kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType();
    public Integer getNumber() {
        return null;
    }
}
