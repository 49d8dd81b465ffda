// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter.util;

public class ModelConfigUtil {
    /** Extended stencil types: none on the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getAllExtendedStencilTypes() {
        return (R) new java.util.HashSet<String>();
    }
    /** Built-in stencil types: the element types of the domain model files (resources domainmodels/*.json). */
    @SuppressWarnings("unchecked")
    public static <R>R getBuiltInStencilTypes() {
        java.util.Set<String> types = new java.util.HashSet<>();
        java.net.URL dir = ModelConfigUtil.class.getClassLoader().getResource("domainmodels");
        java.io.File[] files = dir == null || !"file".equals(dir.getProtocol()) ? null : new java.io.File(dir.getPath()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            kd.bos.metadata.domainmodel.DomainModelType model = name.endsWith(".json")
                ? kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils.getDomainType(name.substring(0, name.length() - 5)) : null;
            for (kd.bos.metadata.domainmodel.Category category : model == null ? java.util.List.<kd.bos.metadata.domainmodel.Category>of() : model.getCategories()) {
                for (kd.bos.metadata.domainmodel.ElementType type : category.getElementTypes()) {
                    types.add(type.getId());
                }
            }
        }
        return (R) types;
    }
    public static <R>R getISVModelPropertiesConfig(Object p0) {
        return null;
    }
    public static <R>R getStencilInheritRelation() {
        return null;
    }
    /** No stencil has a UI configuration (hidden/read-only controls): an empty map. */
    @SuppressWarnings("unchecked")
    public static <R>R getStencilsUiConfig() {
        return (R) new java.util.HashMap<String, Object>();
    }
}
