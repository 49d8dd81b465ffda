// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate;

/** A stencil type's extension attribute groups: group number -> attributes, group number -> name. */
@SuppressWarnings("unchecked")
public class NodeTemplateExtAttrEntity {
    private final java.util.Map<String, com.alibaba.fastjson.JSONArray> extAttrMap = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, String> extNameMap = new java.util.LinkedHashMap<>();

    public <R>R getExtAttrMap() {
        return (R) extAttrMap;
    }
    public <R>R getExtNameMap() {
        return (R) extNameMap;
    }
}
