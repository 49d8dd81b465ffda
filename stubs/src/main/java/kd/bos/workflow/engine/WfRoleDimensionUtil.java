// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfRoleDimensionUtil {
    /**
     * Reads a role's dimension setting {"isOrgFieldEnable": bool, "dimensions": "[{entityNumber, index}]"}:
     * isOrgFieldEnable as a Boolean and dimensions as a list of RoleDimension.
     */
    public static java.util.Map<String, Object> getDimensionInfos(String p0) {
        java.util.Map<String, Object> infos = new java.util.HashMap<>();
        if (p0 == null || p0.trim().isEmpty()) {
            return infos;
        }
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(p0);
        infos.put("isOrgFieldEnable", json.getBoolean("isOrgFieldEnable"));
        String dimensions = json.getString("dimensions");
        infos.put("dimensions", dimensions == null ? new java.util.ArrayList<>()
            : com.alibaba.fastjson.JSON.parseArray(dimensions, kd.bos.workflow.engine.impl.calculator.RoleDimension.class));
        return infos;
    }
    /** A new data object of the dimension's entity (its type as its bos_entityobject row describes it), or null without that row. */
    @SuppressWarnings("unchecked")
    public static <R>R getObjectType(String p0) {
        if (p0 == null || kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0) == null) {
            return null;
        }
        return (R) new kd.bos.dataentity.entity.DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(p0));
    }
}
