// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class DynamicSchemeUtil {
    /** The diff of a stored process resource p0 and an imported one p1: different whenever their texts differ. */
    @SuppressWarnings("unchecked")
    public static <R>R diffProcessNodes(Object p0, String p1) {
        kd.bos.workflow.engine.impl.scheme.model.ProcessDiffResult result = new kd.bos.workflow.engine.impl.scheme.model.ProcessDiffResult();
        // Only Objects.equals on the two arguments decides the result here, so a p0 that is not a
        // String always counts as a diff and no nodes are compared.
        result.setExistDiff(!java.util.Objects.equals(p0, p1));
        return (R) result;
    }
}
