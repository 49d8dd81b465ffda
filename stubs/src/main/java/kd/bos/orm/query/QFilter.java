// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

/**
 * Holds one "property cp value" condition and its nested and/or filters, and writes them to JSON
 * with fastjson and reads them back. recombine and toArray return only this filter, and getNests
 * ignores its flag.
 */
public class QFilter implements java.io.Serializable {
    public QFilter() {
    }

    // Stand-in state: one condition "property cp value" and the nested and/or filters.
    private String property;
    private String cp;
    private Object value;
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }
    public QFilter __setCP(String p0) {
        this.cp = p0;
        return this;
    }
    public QFilter __setProperty(String p0) {
        this.property = p0;
        return this;
    }
    public QFilter __setValue(Object p0) {
        this.value = p0;
        return this;
    }
    public QFilter and(kd.bos.orm.query.QFilter p0) {
        if (p0 != null) {
            nests.add(new QFilterNest(p0, true));
        }
        return this;
    }
    public static QFilter fromSerializedString(String p0) {
        return fromJson(com.alibaba.fastjson.JSON.parseObject(p0));
    }
    public String getCP() {
        return cp;
    }
    public java.util.List<QFilterNest> getNests(boolean p0) {
        return nests;
    }
    public Object getOriginValue() {
        return value;
    }
    public String getProperty() {
        return property;
    }
    public Object getValue() {
        return value;
    }
    public QFilter or(kd.bos.orm.query.QFilter p0) {
        if (p0 != null) {
            nests.add(new QFilterNest(p0, false));
        }
        return this;
    }
    public QFilter[] recombine() {
        return new QFilter[] { this };
    }
    public QFilter[] toArray() {
        return new QFilter[] { this };
    }
    /** The condition and its nested and/or filters as JSON (fromSerializedString reads it back). */
    public String toSerializedString() {
        return com.alibaba.fastjson.JSON.toJSONString(toJson());
    }
    public static class QFilterNest implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final QFilter filter;
        private final boolean and;
        public QFilterNest(QFilter p0, boolean p1) {
            this.filter = p0;
            this.and = p1;
        }
        public QFilter getFilter() {
            return filter;
        }
        public boolean isAnd() {
            return and;
        }
    }
    private final java.util.List<QFilterNest> nests = new java.util.ArrayList<>();
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** The property name of the own condition (stand-in helper). */
    public String getPropertyName() {
        return property;
    }
    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    private void init(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Evaluates the filter on one row (stand-in helper, see kd.bos.stub.store.FilterEval). */
    public boolean test(kd.bos.dataentity.entity.DynamicObject row) {
        return kd.bos.stub.store.FilterEval.test(this, row);
    }

    /**
     * For example, a=1 and-ed with b in x gives
     * {"property":"a","cp":"=","value":1,"nests":[{"and":true,"filter":{...}}]}. An Object[] value
     * comes back from fastjson as a JSONArray.
     */
    java.util.Map<String, Object> toJson() {
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("property", property);
        m.put("cp", cp);
        m.put("value", value);
        java.util.List<Object> ns = new java.util.ArrayList<>();
        for (QFilterNest n : nests) {
            java.util.Map<String, Object> nm = new java.util.LinkedHashMap<>();
            nm.put("and", n.and);
            nm.put("filter", n.filter.toJson());
            ns.add(nm);
        }
        m.put("nests", ns);
        return m;
    }

    static QFilter fromJson(com.alibaba.fastjson.JSONObject m) {
        QFilter f = new QFilter();
        // A missing map gives a filter with null property, cp and value.
        if (m == null) {
            return f;
        }
        f.init(m.getString("property"), m.getString("cp"), m.get("value"));
        com.alibaba.fastjson.JSONArray ns = m.getJSONArray("nests");
        if (ns != null) {
            for (int i = 0; i < ns.size(); i++) {
                com.alibaba.fastjson.JSONObject nm = ns.getJSONObject(i);
                f.nests.add(new QFilterNest(fromJson(nm.getJSONObject("filter")), nm.getBooleanValue("and")));
            }
        }
        return f;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, a = 1 AND (b in [x, y]).
        sb.append(property).append(' ').append(cp).append(' ').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : String.valueOf(value));
        for (QFilterNest nest : nests) {
            sb.append(nest.isAnd() ? " AND (" : " OR (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }
    private static final long serialVersionUID = 1L;
    /** Read back from its JSON form (SerializationUtils.fromJsonString), as a filter kept in a page cache is. */
    public void setCP(String p0) {
        this.cp = p0;
    }
    public void setProperty(String p0) {
        this.property = p0;
    }
    public void setValue(Object p0) {
        this.value = p0;
    }
}
