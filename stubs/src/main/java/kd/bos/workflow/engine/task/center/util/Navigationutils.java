// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.center.util;

public class Navigationutils {
    public static <R>R getNavigationNodes(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity> p0) {
        return null;
    }
}
