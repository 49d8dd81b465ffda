// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

/** A data entity as JSON text (its values) and back as a row of the entity type (an operation result as one). */
public class DataEntitySerializer {
    @SuppressWarnings("unchecked")
    public static <R>R deSerializerFromString(String p0, kd.bos.entity.MainEntityType p1) {
        if (p0 != null && kd.bos.entity.operate.result.OperationResult.class.getName().equals(p1.getName())) {
            // An operation result (OrmUtils' type of the class).
            return (R) com.alibaba.fastjson.JSON.parseObject(p0, kd.bos.entity.operate.result.OperationResult.class);
        }
        return p0 == null ? null : (R) kd.bos.stub.store.MemoryStore.fromJson(p1.getName(), com.alibaba.fastjson.JSON.parseObject(p0));
    }
    @SuppressWarnings("unchecked")
    public static <R>R serializerToString(kd.bos.dataentity.entity.DynamicObject p0, boolean p1, boolean p2) {
        return p0 == null ? null : (R) com.alibaba.fastjson.JSON.toJSONString(p0.values());
    }
}
