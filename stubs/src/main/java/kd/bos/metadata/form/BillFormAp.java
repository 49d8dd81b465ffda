// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

public class BillFormAp {
    /** The bill's entity. */
    private String entityId;

    public BillFormAp() {
    }
    public BillFormAp(String entityId) {
        this.entityId = entityId;
    }
    /** The bill's mobile form: the metadata file of the bos_formmeta row built on its entity (entityid) with a Mobile... modeltype; null without one. */
    public kd.bos.metadata.form.FormMetadata getMobMeta() {
        for (kd.bos.dataentity.entity.DynamicObject row : entityId == null ? java.util.List.<kd.bos.dataentity.entity.DynamicObject>of()
            : kd.bos.stub.store.MemoryStore.find("bos_formmeta", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("entityid", "=", entityId)})) {
            kd.bos.stub.launcher.FormMeta meta = String.valueOf(row.get("modeltype")).startsWith("Mobile")
                ? kd.bos.stub.launcher.FormMeta.load(row.getString("number")) : null;
            if (meta != null) {
                return new kd.bos.metadata.form.FormMetadata(meta);
            }
        }
        return null;
    }
}
