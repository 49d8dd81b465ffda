// Stand-in for the host platform: the data model of a console view; every value change is printed.
package kd.bos.stub.view;

import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.stub.launcher.Reflect;
import kd.bos.stub.store.MemoryStore;



@SuppressWarnings("unchecked")
public class ConsoleDataModel extends kd.bos.entity.datamodel.AbstractFormDataModel {
    /** One value change: field, old value, new value, row index (-1 for the header). */
    public static final class Change {
        public final String field;
        public final Object oldValue;
        public final Object newValue;
        public final int row;
        public final DynamicObject entity;

        Change(String field, Object oldValue, Object newValue, int row, DynamicObject entity) {
            this.field = field;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.row = row;
            this.entity = entity;
        }
    }

    private final String pageId;
    private final String entityId;
    /** field key -> entry key, for fields that live on entry rows. */
    private final Map<String, String> entryOfField;
    private DynamicObject data;
    private final Map<String, Integer> currentRow = new java.util.HashMap<>();
    private int initDepth;
    private boolean dataChanged;
    private Consumer<Change> changeListener;
    /** basedata field -> the entity its values are rows of. */
    private Map<String, String> basedata = java.util.Collections.emptyMap();
    /** multi-select basedata field -> the entity its values are rows of. */
    private Map<String, String> mulBasedata = java.util.Collections.emptyMap();

    public ConsoleDataModel(String pageId, String entityId, Map<String, String> entryOfField) {
        this.pageId = pageId;
        this.entityId = entityId;
        this.entryOfField = entryOfField;
        this.data = new DynamicObject(new DynamicObjectType(entityId));
    }

    public void setBasedata(Map<String, String> basedata) {
        this.basedata = basedata;
    }

    public void setMulBasedata(Map<String, String> mulBasedata) {
        this.mulBasedata = mulBasedata;
    }

    /** The host's hook: called on each value change outside beginInit/endInit (fires propertyChanged). */
    public void setChangeListener(Consumer<Change> listener) {
        this.changeListener = listener;
    }

    private DynamicObject rowOf(String field, int row) {
        String entry = entryOfField.get(field);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        int r = row >= 0 ? row : currentRow.getOrDefault(entry, 0);
        return r < rows.size() ? rows.get(r) : null;
    }

    private static int index(Object row) {
        return row instanceof Number ? ((Number) row).intValue() : -1;
    }

    @Override
    public <R> R beginInit() {
        initDepth++;
        return null;
    }

    @Override
    public <R> R endInit() {
        initDepth = Math.max(0, initDepth - 1);
        return null;
    }

    @Override
    public <R> R createNewData() {
        data = new DynamicObject(new DynamicObjectType(entityId));
        for (String field : multilang) {
            if (!entryOfField.containsKey(field)) {
                // A multi-language field of new data holds an empty multi-language value.
                data.set(field, new kd.bos.dataentity.entity.OrmLocaleValue());
            }
        }
        defaults.forEach((field, value) -> {
            if (entryOfField.containsValue(field)) {
                // An entry's default is the number of rows new data starts with (the form's default rows).
                for (int i = 0; i < ((Number) value).intValue(); i++) {
                    data.getDynamicObjectCollection(field).add(newEntryRow(field));
                }
            } else if (!entryOfField.containsKey(field)) {
                data.set(field, value);
            }
        });
        for (String field : creatorFields) {
            data.set(field, MemoryStore.findById(basedata.get(field), Long.valueOf(kd.bos.context.RequestContext.get().getUserId())));
        }
        if (newDataListener != null) {
            newDataListener.run();
        }
        return (R) data;
    }

    @Override
    public <R> R createNewEntryRow(String p0) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
        rows.add(newEntryRow(p0));
        // A row made on the page is an inserted row of its entry.
        rows.getInsertRows().add(rows.get(rows.size() - 1));
        ViewOut.action(pageId, "createNewEntryRow", p0, rows.size() - 1);
        return (R) Integer.valueOf(rows.size() - 1);
    }

    @Override
    public <R> R batchCreateNewEntryRow(String p0, int p1) {
        int[] idx = new int[p1];
        for (int i = 0; i < p1; i++) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
            rows.add(newEntryRow(p0));
            rows.getInsertRows().add(rows.get(rows.size() - 1));
            idx[i] = rows.size() - 1;
        }
        ViewOut.action(pageId, "batchCreateNewEntryRow", p0, p1);
        return (R) idx;
    }

    @Override
    public <R> R insertEntryRow(String p0, int p1) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
        rows.add(Math.min(Math.max(p1, 0), rows.size()), newEntryRow(p0));
        ViewOut.action(pageId, "insertEntryRow", p0, p1);
        return (R) Integer.valueOf(p1);
    }

    @Override
    public <R> R deleteEntryData(String p0) {
        data.getDynamicObjectCollection(p0).clear();
        ViewOut.action(pageId, "deleteEntryData", p0);
        return null;
    }

    @Override
    public <R> R deleteEntryRow(String p0, int p1) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
        if (p1 >= 0 && p1 < rows.size()) {
            rows.remove(p1);
        }
        ViewOut.action(pageId, "deleteEntryRow", p0, p1);
        if (rowsDeletedListener != null) {
            rowsDeletedListener.accept(p0, new int[] {p1});
        }
        return null;
    }

    @Override
    public <R> R deleteEntryRows(String p0, int[] p1) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
        int[] sorted = p1.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        ViewOut.action(pageId, "deleteEntryRows", p0, java.util.Arrays.toString(p1));
        if (rowsDeletedListener != null) {
            rowsDeletedListener.accept(p0, p1);
        }
        return null;
    }

    @Override
    public <R> R getDataChanged() {
        return (R) Boolean.valueOf(dataChanged);
    }

    @Override
    public <R> R setDataChanged(Object p0) {
        dataChanged = Boolean.TRUE.equals(p0);
        return null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean p0) {
        if (p0) {
            // With its entries: each entry the metadata lists is there, if only empty.
            entryOfField.values().forEach(data::getDynamicObjectCollection);
        }
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDataEntityType();
    }

    @Override
    public int getEntryCurrentRowIndex(String p0) {
        return currentRow.getOrDefault(p0, data.getDynamicObjectCollection(p0).isEmpty() ? -1 : 0);
    }

    @Override
    public <R> R setEntryCurrentRowIndex(String p0, int p1) {
        currentRow.put(p0, p1);
        ViewOut.action(pageId, "setEntryCurrentRowIndex", p0, p1);
        return null;
    }

    @Override
    public <R> R setEntryRowTop(String p0, int[] p1) {
        ViewOut.action(pageId, "setEntryRowTop", p0, java.util.Arrays.toString(p1));
        // The rows move to the top of the entry in their order; the others keep theirs.
        DynamicObjectCollection rows = getEntryEntity(p0);
        java.util.List<DynamicObject> moved = new java.util.ArrayList<>();
        for (int index : p1) {
            moved.add(rows.get(index));
        }
        rows.removeAll(moved);
        rows.addAll(0, moved);
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String p0) {
        return data.getDynamicObjectCollection(p0);
    }

    @Override
    public int getEntryRowCount(String p0) {
        return data.getDynamicObjectCollection(p0).size();
    }

    @Override
    public <R> R getEntryRowEntity(String p0, int p1) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
        return p1 >= 0 && p1 < rows.size() ? (R) rows.get(p1) : null;
    }

    @Override
    public IDataEntityProperty getProperty(String p0) {
        // Any key, even one the entity does not declare, gets a new property that carries only its
        // name; the platform's model takes the property from the entity's metadata instead.
        IDataEntityProperty p = new IDataEntityProperty();
        Reflect.setField(p, "name", p0);
        return p;
    }

    @Override
    public Object getValue(String p0) {
        DynamicObject row = rowOf(p0, -1);
        // The row matches the key without case: the plugins name a field in either case (the control "appid", the value "appId").
        Object value = row == null ? null : row.get(p0);
        if (value == null && row != null && mulBasedata.containsKey(p0)) {
            // An empty multi-select basedata field holds no rows.
            return new DynamicObjectCollection();
        }
        if (value == null && p0.toLowerCase().endsWith("_id") && row != null) {
            // "<basedata field>_id" (any case, as property names match) reads the id of the field's value.
            Object base = row.get(p0.substring(0, p0.length() - 3));
            return base instanceof DynamicObject ? ((DynamicObject) base).getPkValue() : base;
        }
        if (value == null && row != null && checkbox.contains(p0)) {
            return Boolean.FALSE;
        }
        return value == null && text.contains(p0) ? "" : value;
    }

    @Override
    public Object getValue(String p0, int p1) {
        DynamicObject row = rowOf(p0, p1);
        Object value = row == null ? null : row.get(p0);
        if (value == null && checkbox.contains(p0)) {
            return Boolean.FALSE;
        }
        return value == null && text.contains(p0) ? "" : value;
    }

    @Override
    public boolean isDataLoaded() {
        // This stub always reports its data as loaded, even before createNewData or load has run;
        // the platform's model reports whether data has actually been loaded.
        return true;
    }

    @Override
    public <R> R setValue(String p0, Object p1) {
        return setValue(p0, p1, -1);
    }

    @Override
    public <R> R setValue(String p0, Object p1, Object p2) {
        p0 = fieldKey(p0);
        int row = index(p2);
        if (p1 instanceof CharSequence && !(p1 instanceof String)
            || p1 instanceof Number && text.contains(p0)) {
            // Text fields keep text.
            p1 = p1.toString();
        }
        String refEntity = basedata.get(p0);
        if (refEntity != null && p1 != null && !(p1 instanceof DynamicObject)) {
            // A basedata field set by id holds the referenced row.
            p1 = MemoryStore.findById(refEntity, p1);
        }
        if (p1 instanceof String && multilang.contains(p0)) {
            p1 = new kd.bos.dataentity.entity.OrmLocaleValue((String) p1);
        }
        if (p1 instanceof kd.bos.dataentity.entity.LocaleString && !(p1 instanceof kd.bos.dataentity.entity.OrmLocaleValue)
                && multilang.contains(p0)) {
            // A multi-language field holds its value as the data entity's OrmLocaleValue (entries in the same order).
            kd.bos.dataentity.entity.OrmLocaleValue value = new kd.bos.dataentity.entity.OrmLocaleValue();
            ((kd.bos.dataentity.entity.LocaleString) p1).forEach(value::put);
            p1 = value;
        }
        if (p1 instanceof kd.bos.dataentity.entity.LocaleString && multilang.contains(p0)
            && !(p1 instanceof kd.bos.dataentity.entity.OrmLocaleValue)) {
            // The platform holds a multi-language field's value as an OrmLocaleValue.
            kd.bos.dataentity.entity.OrmLocaleValue value = new kd.bos.dataentity.entity.OrmLocaleValue();
            value.putAll((kd.bos.dataentity.entity.LocaleString) p1);
            p1 = value;
        }
        if (p1 instanceof kd.bos.dataentity.entity.ILocaleString && text.contains(p0)) {
            p1 = ((kd.bos.dataentity.entity.ILocaleString) p1).getLocaleValue();
        }
        String mulEntity = mulBasedata.get(p0);
        if (mulEntity != null && p1 instanceof java.util.Collection) {
            // A multi-select basedata field set by ids holds one row per id, the referenced row in fbasedataid.
            DynamicObjectCollection rows = new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection();
            for (Object id : (java.util.Collection<?>) p1) {
                DynamicObject ref = MemoryStore.findById(mulEntity, id);
                if (ref != null) {
                    DynamicObject item = new DynamicObject(new DynamicObjectType(entityId + "." + p0));
                    item.set("fbasedataid", ref);
                    item.set("fbasedataid_id", ref.getPkValue());
                    rows.add(item);
                }
            }
            p1 = rows;
        }
        DynamicObject target = rowOf(p0, row);
        if (target == null) {
            return null;
        }
        Object old = target.get(p0);
        target.set(p0, p1);
        if (row >= 0) {
            ViewOut.action(pageId, "setValue", p0, p1, row);
        } else {
            ViewOut.action(pageId, "setValue", p0, p1);
        }
        if (initDepth == 0 && changeListener != null && !java.util.Objects.equals(old, p1)) {
            dataChanged = true;
            changeListener.accept(new Change(p0, old, p1, row, target));
        }
        return null;
    }

    /** Takes the given object as the model's data (new data a plugin supplied). */
    public void setData(DynamicObject data) {
        this.data = data;
    }

    /**
     * Loads a stored row as the model's data (stand-in helper for bill forms opened with a pk): a copy of it, which the
     * page edits until it saves.
     */
    public void load(Object pk) {
        DynamicObject row = MemoryStore.findById(entityId, pk);
        if (row != null) {
            data = copyOf(row);
            // A basedata field the stored row (or its entry's rows) keeps as an id holds the referenced row.
            basedata.forEach((field, refEntity) -> {
                Object entry = entryOfField.containsKey(field) ? data.get(entryOfField.get(field)) : java.util.List.of(data);
                for (Object r : entry instanceof java.util.List ? (java.util.List<?>) entry : java.util.List.of()) {
                    Object id = ((DynamicObject) r).get(field);
                    if (id != null && !(id instanceof DynamicObject)) {
                        ((DynamicObject) r).set(field, MemoryStore.findById(refEntity, id));
                    }
                }
            });
            for (String field : multilang) {
                Object entry = entryOfField.containsKey(field) ? data.get(entryOfField.get(field)) : java.util.List.of(data);
                for (Object r : entry instanceof java.util.List ? (java.util.List<?>) entry : java.util.List.of()) {
                    Object text = ((DynamicObject) r).get(field);
                    if (text == null || text instanceof String) {
                        // The platform gives a multi-language field as a multi-language value (empty for none), as setValue holds it, whatever the row keeps.
                        ((DynamicObject) r).set(field, text == null ? new kd.bos.dataentity.entity.OrmLocaleValue() : new kd.bos.dataentity.entity.OrmLocaleValue((String) text));
                    }
                }
            }
        }
    }

    /**
     * A copy of the row: its entry rows and multi-language values copied too, the rows its basedata fields hold (of other
     * entities) shared.
     */
    public static DynamicObject copyOf(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.values().forEach((field, value) -> copy.values().put(field, copyOfValue(value)));
        return copy;
    }

    private static Object copyOfValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = value instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection
                ? new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection()
                : new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType(), null);
            ((DynamicObjectCollection) value).forEach(r -> rows.add(copyOf(r)));
            return rows;
        }
        return value instanceof kd.bos.dataentity.entity.LocaleString ? ((kd.bos.dataentity.entity.LocaleString) value).clone() : value;
    }

    /** multi-language text fields: a text set on them is held as a LocaleString (the data entity's OrmLocaleValue). */
    private java.util.Collection<String> multilang = java.util.Collections.emptyList();

    public void setMultilang(java.util.Collection<String> multilang) {
        this.multilang = multilang;
    }

    /** text fields: an empty one reads as "", and a multi-language text set on one keeps its text, as the platform gives them. */
    private java.util.Collection<String> text = java.util.Collections.emptyList();

    public void setText(java.util.Collection<String> text) {
        this.text = text;
    }

    /** field key -> the value new data starts with. */
    private Map<String, Object> defaults = java.util.Collections.emptyMap();

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = defaults;
    }

    /** creator fields: new data holds the current user's row (of the field's basedata entity). */
    private java.util.Collection<String> creatorFields = java.util.Collections.emptyList();

    public void setCreatorFields(java.util.Collection<String> creatorFields) {
        this.creatorFields = creatorFields;
    }

    /** check box fields: an empty one reads as false, as the platform gives them. */
    private java.util.Collection<String> checkbox = java.util.Collections.emptyList();

    public void setCheckbox(java.util.Collection<String> checkbox) {
        this.checkbox = checkbox;
    }

    /** The rows p1 .. p1 + p2 - 1 of the entry. */
    @Override
    public DynamicObject[] getEntryEntity(String p0, int p1, int p2) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(p0);
        int end = Math.min(rows.size(), p1 + p2);
        return p1 >= end ? new DynamicObject[0] : rows.subList(p1, end).toArray(new DynamicObject[0]);
    }

    /** The entry field key the metadata declares for the name, whatever its letter case (the platform's keys ignore case). */
    private String fieldKey(String name) {
        if (name == null || entryOfField.containsKey(name)) {
            return name;
        }
        for (String key : entryOfField.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return name;
    }

    /** A new row of the entry: its fields start with the values the metadata's "defaults" gives them. */
    private DynamicObject newEntryRow(String entry) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entry));
        defaults.forEach((field, value) -> {
            if (entry.equals(entryOfField.get(field))) {
                row.set(field, value);
            }
        });
        return row;
    }

    /** The host's hook: called when a plugin creates new data on the open page (fires afterCreateNewData). */
    private Runnable newDataListener;

    public void setNewDataListener(Runnable listener) {
        this.newDataListener = listener;
    }

    /** The host's hook: called with the entry and the row indexes after rows of an entry were deleted (fires afterDeleteRow). */
    private java.util.function.BiConsumer<String, int[]> rowsDeletedListener;

    public void setRowsDeletedListener(java.util.function.BiConsumer<String, int[]> listener) {
        this.rowsDeletedListener = listener;
    }
}
