package kd.bos.workflow.design.plugin.nodetemplatelibrary.util;

public class NodeTemplateLibraryUtil {
    public static <R>R getExtendNodeTemplateBystencilType(String p0) {
        return null;
    }
    public static boolean isScalableNodes(String p0) {
        return false;
    }
    public static boolean isSystemInitializationGroup(String p0) {
        return false;
    }
    public static boolean isSystemNodeGroup(String p0) {
        return false;
    }
}
