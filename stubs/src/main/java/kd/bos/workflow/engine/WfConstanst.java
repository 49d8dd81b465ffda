// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfConstanst {
    public static kd.bos.workflow.engine.WfConstanst ADMIN = new kd.bos.workflow.engine.WfConstanst();
}
