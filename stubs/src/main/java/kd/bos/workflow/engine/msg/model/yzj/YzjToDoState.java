// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg.model.yzj;

public enum YzjToDoState {
    DEAL, DELETE;
}
