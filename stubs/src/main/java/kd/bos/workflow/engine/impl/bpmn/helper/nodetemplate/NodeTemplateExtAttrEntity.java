// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate;

public class NodeTemplateExtAttrEntity {
    public <R>R getExtAttrMap() {
        return null;
    }
    public <R>R getExtNameMap() {
        return null;
    }
}
