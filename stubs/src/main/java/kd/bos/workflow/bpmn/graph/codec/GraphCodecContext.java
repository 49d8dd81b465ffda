// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.codec;

public class GraphCodecContext {
    public GraphCodecContext() {
    }
    public GraphCodecContext(kd.bos.workflow.bpmn.model.BpmnModel p0) {
    }
    public <R>R setConfigScheme(boolean p0) {
        return null;
    }
}
