// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate;

public class NodeTemplateUtil {
    public static <R>R getExtAttrDatas(String p0, Object p1) {
        return null;
    }
    public static <R>R getExtPluginsByType(String p0, String p1) {
        return null;
    }
    public static boolean isSSCCredit(String p0, String p1) {
        return false;
    }
}
