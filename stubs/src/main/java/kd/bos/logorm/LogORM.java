// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logorm;

/** The log store's ORM: reads the rows of the in-memory store. */
public class LogORM {
    public static kd.bos.logorm.LogORM create() {
        return new LogORM();
    }
    /** The rows on which the filters hold, at most p3 of them (all when p3 &lt;= 0) from index p4. */
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, int p3, int p4) {
        return kd.bos.stub.store.MemoryStore.query(p0, p1, p2, null, p4, p3);
    }
}
