// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class JsonValueContext extends kd.bos.workflow.bpmn.graph.model.IValueContext {
    public JsonValueContext() {
    }
    public JsonValueContext(com.alibaba.fastjson.JSONObject p0, com.alibaba.fastjson.JSONObject p1) {
    }
}
