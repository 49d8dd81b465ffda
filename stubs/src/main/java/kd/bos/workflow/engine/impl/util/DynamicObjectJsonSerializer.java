// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class DynamicObjectJsonSerializer {
    /** The data entity as JSON: its values by property name, entries as arrays of their rows. */
    @SuppressWarnings("unchecked")
    public static <R>R convertDynamicObjectToJson(kd.bos.dataentity.entity.DynamicObject p0) {
        return p0 == null ? null : (R) com.alibaba.fastjson.JSON.toJSONString(plain(p0));
    }
    /** A data entity of the entity p1 read from that JSON (arrays of objects are its entries' rows). */
    @SuppressWarnings("unchecked")
    public static <R>R parseDynamicObjectJson(String p0, String p1) {
        return p0 == null ? null : (R) kd.bos.stub.store.MemoryStore.fromJson(p1, com.alibaba.fastjson.JSON.parseObject(p0));
    }
    private static Object plain(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            ((kd.bos.dataentity.entity.DynamicObject) value).values().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof java.util.List) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (Object o : (java.util.List<?>) value) {
                list.add(plain(o));
            }
            return list;
        }
        return value;
    }
}
