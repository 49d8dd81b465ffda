// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** The designer's node toolbox: its entry of chosen node templates. */
public class NodeToolBoxEntity {
    private final kd.bos.dataentity.entity.DynamicObject row;
    public NodeToolBoxEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getNodeTemplateEntry() {
        return row.getDynamicObjectCollection("nodetemplateentryentity");
    }
}
