// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class IDataModel {
    /**
     * Returns null in this stub, where the platform gives the new rows' indexes, so the setter
     * overload below sets no values.
     */
    public <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    public int[] batchCreateNewEntryRow(String p0, kd.bos.entity.datamodel.TableValueSetter p1) {
        int[] rows = batchCreateNewEntryRow(p0, p1.getCount());
        for (int i = 0; rows != null && i < rows.length; i++) {
            for (java.util.Map.Entry<String, Object> e : p1.getRow(i).entrySet()) {
                setValue(e.getKey(), e.getValue(), rows[i]);
            }
        }
        return rows;
    }
    public <R>R beginInit() {
        return null;
    }
    public <R>R createNewData() {
        return null;
    }
    /**
     * Null in this stub; the platform adds the row and gives its index.
     */
    public <R>R createNewEntryRow(String p0) {
        return null;
    }
    public <R>R deleteEntryData(String p0) {
        return null;
    }
    public <R>R deleteEntryRow(String p0, int p1) {
        return null;
    }
    public <R>R deleteEntryRows(String p0, int[] p1) {
        return null;
    }
    public <R>R endInit() {
        return null;
    }
    public <R>R getChangeDesc() {
        return null;
    }
    public <R>R getDataChanged() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean p0) {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
        return null;
    }
    public int getEntryCurrentRowIndex(String p0) {
        return 0;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    /** Rows shown on one page of an entry grid. */
    public int getEntryPageSize() {
        return entryPageSize;
    }
    public void setEntryPageSize(int p0) {
        this.entryPageSize = p0;
    }
    // Stand-in state: the entry page size (the grid's default until set).
    private int entryPageSize = 20;
    /**
     * Always 0 in this stub, whatever rows were added; the platform counts the entry's rows.
     */
    public int getEntryRowCount(String p0) {
        return 0;
    }
    public <R>R getEntryRowEntity(String p0, int p1) {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String p0) {
        return null;
    }
    /**
     * Always null in this stub, even after setValue, which stores nothing here, unlike the
     * platform's model.
     */
    public Object getValue(String p0) {
        return null;
    }
    public Object getValue(String p0, int p1) {
        return null;
    }
    public <R>R insertEntryRow(String p0, int p1) {
        return null;
    }
    public boolean isDataLoaded() {
        return false;
    }
    /** The stored row p1 of the entity type p0 (null without one). */
    public kd.bos.dataentity.entity.DynamicObject loadReferenceData(kd.bos.entity.MainEntityType p0, Object p1) {
        String entity = kd.bos.stub.store.MemoryStore.entityName(p0);
        return entity == null ? null : kd.bos.stub.store.MemoryStore.findById(entity, p1);
    }
    /** The stored rows of the keys (pk -> row), in the keys' order; keys without a row are left out. */
    @SuppressWarnings("unchecked")
    public <R>R loadReferenceDataBatch(kd.bos.entity.BasedataEntityType p0, Object[] p1) {
        java.util.Map<Object, kd.bos.dataentity.entity.DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (Object pk : p1) {
            kd.bos.dataentity.entity.DynamicObject row = loadReferenceData(p0, pk);
            if (row != null) {
                rows.put(pk, row);
            }
        }
        return (R) rows;
    }
    public <R>R setDataChanged(Object p0) {
        return null;
    }
    public <R>R setEntryCurrentRowIndex(String p0, int p1) {
        return null;
    }
    public <R>R setEntryRowTop(String p0, int[] p1) {
        return null;
    }
    public <R>R setValue(String p0, Object p1) {
        return null;
    }
    public <R>R setValue(String p0, Object p1, Object p2) {
        return null;
    }
    public <R>R trim() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject[] getEntryEntity(String p0, int p1, int p2) {
        return new kd.bos.dataentity.entity.DynamicObject[0];
    }
}
