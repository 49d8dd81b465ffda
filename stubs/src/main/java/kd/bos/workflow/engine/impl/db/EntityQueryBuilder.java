// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.db;

/** A query on the rows of one entity: the equality filters added, in order. */
public class EntityQueryBuilder {
    private final String entityNumber;
    private final java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();
    public EntityQueryBuilder() {
        this(null);
    }
    public EntityQueryBuilder(String entityNumber) {
        this.entityNumber = entityNumber;
    }
    /** Adds the condition p0 = p1. */
    @SuppressWarnings("unchecked")
    public <R>R addFilter(String p0, String p1) {
        filters.add(new kd.bos.orm.query.QFilter(p0, "=", p1));
        return (R) this;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public kd.bos.orm.query.QFilter[] getFilters() {
        return filters.toArray(new kd.bos.orm.query.QFilter[0]);
    }
}
