// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.tree;

public class TreeNodePartialVariables {
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setSuffixIconProps(kd.bos.entity.tree.SuffixIconProps p0) {
        return null;
    }
}
