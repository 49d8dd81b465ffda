// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class BillCardData {
    public <R>R addCanNotReadFields(Object p0) {
        return null;
    }
    public <R>R getDepartment() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public String getStatus() {
        return null;
    }
    public <R>R setBill(Object p0) {
        return null;
    }
}
