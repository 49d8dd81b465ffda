// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter.util;

public class ModelConfigUtil {
    public static <R>R getAllExtendedStencilTypes() {
        return null;
    }
    public static <R>R getBuiltInStencilTypes() {
        return null;
    }
    public static <R>R getISVModelPropertiesConfig(Object p0) {
        return null;
    }
    public static <R>R getStencilInheritRelation() {
        return null;
    }
    public static <R>R getStencilsUiConfig() {
        return null;
    }
}
