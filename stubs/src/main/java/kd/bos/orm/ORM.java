// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm;

public class ORM {
    public static ORM create() {
        return new ORM();
    }
    private static long seq = System.currentTimeMillis();
    /**
     * The entity name is ignored here, and ids come from one counter shared by all ORM instances
     * and seeded from the clock, whereas the platform draws them from its id generator.
     */
    public synchronized long[] genLongIds(String p0, int p1) {
        long[] ids = new long[p1];
        for (int i = 0; i < p1; i++) {
            ids[i] = ++seq;
        }
        return ids;
    }
    /**
     * Always an empty collection in this stub, whatever entity and ids are given, whereas the
     * platform's ORM loads the rows with those primary keys.
     */
    public kd.bos.dataentity.entity.DynamicObjectCollection getByIds(String p0, java.util.List<Object> p1) {
        return new kd.bos.dataentity.entity.DynamicObjectCollection();
    }
    public kd.bos.orm.ORMHint hint() {
        return new kd.bos.orm.ORMHint();
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return kd.bos.stub.store.MemoryStore.query(p0, p1, p2, null, 0, 0);
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return kd.bos.stub.store.MemoryStore.query(p0, p1, p2, p3, 0, 0);
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3, int p4) {
        return kd.bos.stub.store.MemoryStore.query(p0, p1, p2, p3, 0, p4);
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String p0, kd.bos.orm.query.QFilter[] p1) {
        return kd.bos.stub.store.MemoryStore.query(p0, null, p1, null, 0, 0);
    }
    /**
     * In this stub the data set is always empty and every argument is ignored, whereas the
     * platform's ORM runs the query and returns its rows.
     */
    public kd.bos.algo.DataSet queryDataSet(String p0, String p1, String p2, kd.bos.orm.query.QFilter[] p3, Object p4) {
        return new kd.bos.algo.DataSet();
    }
    public kd.bos.dataentity.entity.DynamicObject queryOne(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = kd.bos.stub.store.MemoryStore.query(p0, p1, p2, null, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
    public boolean exists(String p0, kd.bos.orm.query.QFilter[] p1) {
        return !kd.bos.stub.store.MemoryStore.find(p0, p1).isEmpty();
    }
    private final Hint hint = new Hint();
    public int count(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return kd.bos.stub.store.MemoryStore.find(p1, p2).size();
    }
    public kd.bos.algo.DataSet queryDataSet(String p0, String p1, String p2, kd.bos.orm.query.QFilter[] p3) {
        return new kd.bos.algo.DataSet();
    }
    /** The data set's rows as plain objects; a column is read by its label without regard to case, as the row gives it. */
    public kd.bos.dataentity.entity.DynamicObjectCollection toPlainDynamicObjectCollection(kd.bos.algo.DataSet p0) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (kd.bos.algo.Row row : p0) {
            kd.bos.dataentity.entity.DynamicObject plain = new kd.bos.dataentity.entity.DynamicObject() {
                @Override
                public Object get(Object p0) {
                    return p0 instanceof String ? row.get((String) p0) : super.get(p0);
                }
            };
            plain.values().putAll(row.values());
            rows.add(plain);
        }
        return rows;
    }
    /** The rows p1 .. p1 + p2 - 1 of the data set as plain objects. */
    public kd.bos.dataentity.entity.DynamicObjectCollection toPlainDynamicObjectCollection(kd.bos.algo.DataSet p0, int p1, int p2) {
        kd.bos.dataentity.entity.DynamicObjectCollection all = toPlainDynamicObjectCollection(p0);
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (int i = Math.max(p1, 0); i < all.size() && i < p1 + p2; i++) {
            page.add(all.get(i));
        }
        return page;
    }
    public static class Hint {
        private boolean loadMultiLang;
        public void setLoadMultiLang(boolean p0) {
            this.loadMultiLang = p0;
        }
        public boolean isLoadMultiLang() {
            return loadMultiLang;
        }
    }
}
