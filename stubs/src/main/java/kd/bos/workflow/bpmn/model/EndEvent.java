// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class EndEvent extends kd.bos.workflow.bpmn.model.FlowNode {
}
