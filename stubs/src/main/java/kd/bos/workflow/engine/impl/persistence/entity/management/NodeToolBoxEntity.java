// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** The designer's node toolbox: its entry of chosen node templates. */
public class NodeToolBoxEntity {
    private kd.bos.dataentity.entity.DynamicObjectCollection nodeTemplateEntryEntity;
    /** The chosen templates in order (none yet: empty); an entry saved with the template's id holds the template row (wf_nodetemplate), as after a reload. */
    public kd.bos.dataentity.entity.DynamicObjectCollection getNodeTemplateEntry() {
        kd.bos.dataentity.entity.DynamicObjectCollection entries = new kd.bos.dataentity.entity.DynamicObjectCollection();
        if (nodeTemplateEntryEntity == null) {
            return entries;
        }
        for (kd.bos.dataentity.entity.DynamicObject entry : nodeTemplateEntryEntity) {
            kd.bos.dataentity.entity.DynamicObject read = new kd.bos.dataentity.entity.DynamicObject();
            read.values().putAll(entry.values());
            Object template = entry.get("nodetemplate");
            if (template != null && !(template instanceof kd.bos.dataentity.entity.DynamicObject)) {
                read.set("nodetemplate", kd.bos.stub.store.MemoryStore.findById("wf_nodetemplate", template));
            }
            entries.add(read);
        }
        return entries;
    }
    public void setNodeTemplateEntryEntity(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        this.nodeTemplateEntryEntity = p0;
    }
}
