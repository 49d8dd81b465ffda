// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

/** The F7 list styles of a basedata picker, each with its number (the list show parameter's F7 style). */
public class BasedataFormListType {
    public static kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType BOS_ADMINORGLISTF7 = new kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType(2);
    public static kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType BOS_LISTF7 = new kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType(0);
    public static kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType BOS_USERTREELISTF7 = new kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType(1);
    private final Integer number;
    private BasedataFormListType(int number) {
        this.number = number;
    }
    public Integer getNumber() {
        return number;
    }
}
