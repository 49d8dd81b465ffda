// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class BillCardPlugin {
}
