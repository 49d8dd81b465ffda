// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** The designer's node toolbox: its entry of chosen node templates. */
public class NodeToolBoxEntity {
    private kd.bos.dataentity.entity.DynamicObjectCollection nodeTemplateEntryEntity;
    public kd.bos.dataentity.entity.DynamicObjectCollection getNodeTemplateEntry() {
        return nodeTemplateEntryEntity;
    }
    public void setNodeTemplateEntryEntity(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        this.nodeTemplateEntryEntity = p0;
    }
}
