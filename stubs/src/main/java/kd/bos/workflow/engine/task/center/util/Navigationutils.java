// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.center.util;

/** Navigation entities as the navigation bar's nodes. */
public class Navigationutils {
    public static java.util.List<NavigationTreeNode> getNavigationNodes(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity> p0) {
        java.util.List<NavigationTreeNode> nodes = new java.util.ArrayList<>();
        if (p0 == null) {
            return nodes;
        }
        for (kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity entity : p0) {
            NavigationTreeNode node = new NavigationTreeNode();
            node.setId(String.valueOf(entity.getId()));
            node.setName(entity.getName() == null ? null : entity.getName().getLocaleValue());
            node.setNumber(entity.getNumber());
            nodes.add(node);
        }
        return nodes;
    }
}
