// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public enum TaskHandleState {
    NOTEXIST, HANDLED, NOTHANDLED;
}
