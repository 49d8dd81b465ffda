// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.treebuilder;

public class FormTreeBuilder {
    public static <R>R buildDynamicPropertyTree(kd.bos.entity.MainEntityType p0, kd.bos.metadata.treebuilder.PropTreeBuildOption p1) {
        return null;
    }
}
