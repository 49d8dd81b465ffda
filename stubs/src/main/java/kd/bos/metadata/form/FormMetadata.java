// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

public class FormMetadata {
    private String entityId;
    /** The form of the metadata file it was read from. */
    private String formId;
    private kd.bos.dataentity.entity.LocaleString name;
    private java.util.List<kd.bos.metadata.form.ControlAp<?>> items;

    public FormMetadata() {
    }
    /**
     * The runtime metadata of a form from its metadata file (forms/&lt;formId&gt;.json): its entity, and as items its
     * fields and entry fields (FieldAp) and its buttons (ButtonAp), each keyed and named by its key.
     */
    public FormMetadata(kd.bos.stub.launcher.FormMeta meta) {
        this.entityId = meta.entity;
        this.formId = meta.formId;
        this.name = new kd.bos.dataentity.entity.LocaleString(meta.formId);
        this.items = new java.util.ArrayList<>();
        java.util.List<String> keys = new java.util.ArrayList<>(meta.fields);
        keys.addAll(meta.entryOfField.keySet());
        for (String key : keys) {
            kd.bos.metadata.form.control.FieldAp field = new kd.bos.metadata.form.control.FieldAp();
            field.setId(key);
            field.setKey(key);
            field.setName(new kd.bos.dataentity.entity.LocaleString(key));
            items.add(field);
        }
        meta.controls.forEach((key, type) -> {
            if (type.endsWith(".Button")) {
                kd.bos.metadata.form.control.ButtonAp button = new kd.bos.metadata.form.control.ButtonAp();
                button.id = key;
                button.key = key;
                button.name = new kd.bos.dataentity.entity.LocaleString(key);
                items.add(button);
            }
        });
    }
    public <R>R createIndex() {
        return null;
    }
    public String getEntityId() {
        return entityId;
    }
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
    public kd.bos.metadata.form.ControlAp<?> getItem(String p0) {
        return items == null ? null : items.stream().filter(i -> i.getId().equals(p0)).findFirst().orElse(null);
    }
    @SuppressWarnings("unchecked")
    public <R>R getItemByKey(String p0) {
        return items == null ? null : (R) items.stream().filter(i -> i.getKey().equals(p0)).findFirst().orElse(null);
    }
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return items;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }
    /** A bill form's root (its bos_formmeta row's modeltype BillFormModel): the bill of its entity; null for other forms. */
    @SuppressWarnings("unchecked")
    public <R>R getRootAp() {
        boolean bill = formId != null && kd.bos.stub.store.MemoryStore.find("bos_formmeta", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("number", "=", formId), new kd.bos.orm.query.QFilter("modeltype", "=", "BillFormModel")}).size() > 0;
        return bill ? (R) new BillFormAp(entityId) : null;
    }
}
