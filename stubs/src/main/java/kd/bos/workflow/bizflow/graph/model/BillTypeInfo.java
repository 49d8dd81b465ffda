// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class BillTypeInfo {
    public BillTypeInfo() {
    }
    public BillTypeInfo(Long p0, String p1, String p2) {
    }
}
