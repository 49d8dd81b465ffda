// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.dynprocess;

public class DynProcessProcessorHelper {
    public static java.util.List<kd.bos.workflow.engine.impl.persistence.IDynamicResourceItem> getDynamicResourceItem(Long p0, String p1) {
        return null;
    }
}
