// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin;

public class AbstractOperationServicePlugIn {
    public <R>R add(String p0) {
        return null;
    }
    public void beforeExecuteOperationTransaction(kd.bos.entity.plugin.args.BeforeOperationArgs e) {
        
    }
    public void onPreparePropertys(kd.bos.entity.plugin.PreparePropertysEventArgs e) {
        
    }
}
