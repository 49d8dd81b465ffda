// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.List;



public class FlowNode extends kd.bos.workflow.bpmn.model.FlowElement {
    protected List<SequenceFlow> incomingFlows = new ArrayList<>();
    protected List<SequenceFlow> outgoingFlows = new ArrayList<>();
    protected String defaultFlow;
    protected String style;
    protected String inSet;
    protected Boolean join;

    public String getDefaultFlow() {
        return defaultFlow;
    }
    public String getInSet() {
        return inSet;
    }
    public List<SequenceFlow> getIncomingFlows() {
        return incomingFlows;
    }
    public Boolean getJoin() {
        return join;
    }
    public List<SequenceFlow> getOutgoingFlows() {
        return outgoingFlows;
    }
    public void setDefaultFlow(String p0) {
        this.defaultFlow = p0;
    }
    public void setStyle(String p0) {
        this.style = p0;
    }
    public String getStyle() {
        return style;
    }
    public void setIncomingFlows(List<SequenceFlow> incomingFlows) {
        this.incomingFlows = incomingFlows;
    }
    public void setOutgoingFlows(List<SequenceFlow> outgoingFlows) {
        this.outgoingFlows = outgoingFlows;
    }
}
