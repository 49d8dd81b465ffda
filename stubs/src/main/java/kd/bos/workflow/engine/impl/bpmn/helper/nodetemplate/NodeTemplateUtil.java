// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate;

public class NodeTemplateUtil {
    /**
     * The extension attribute groups of the stencil type p0 from the store: wf_nodetemplateexpend rows
     * (stenciltype, number, name, attributes: JSON array of attributeNumber/attributeType/attributeName ...).
     */
    @SuppressWarnings("unchecked")
    public static <R>R getExtAttrDatas(String p0, Object p1) {
        NodeTemplateExtAttrEntity entity = new NodeTemplateExtAttrEntity();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_nodetemplateexpend",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("stenciltype", "=", p0)})) {
            String attributes = row.getString("attributes");
            entity.<java.util.Map<String, Object>>getExtAttrMap().put(row.getString("number"),
                attributes == null ? null : com.alibaba.fastjson.JSON.parseArray(attributes));
            entity.<java.util.Map<String, Object>>getExtNameMap().put(row.getString("number"), row.getString("name"));
        }
        return (R) entity;
    }
    public static <R>R getExtPluginsByType(String p0, String p1) {
        return null;
    }
    public static boolean isSSCCredit(String p0, String p1) {
        return false;
    }
}
