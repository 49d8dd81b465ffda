// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class BillCardTpl {
    public <R>R getBillCardConfigs(String p0) {
        return null;
    }
}
