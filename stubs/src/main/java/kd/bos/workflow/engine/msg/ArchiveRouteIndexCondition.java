// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg;

public class ArchiveRouteIndexCondition {
    public ArchiveRouteIndexCondition() {
    }
    public ArchiveRouteIndexCondition(String p0, String p1) {
    }
}
