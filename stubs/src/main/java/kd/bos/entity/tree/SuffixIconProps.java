// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.tree;

public class SuffixIconProps {
    public <R>R setSuffixIconCanClick(boolean p0) {
        return null;
    }
    public <R>R setSuffixIconShowType(int p0) {
        return null;
    }
    public <R>R setSuffixIcons(java.util.List<kd.bos.entity.tree.SuffixIcon> p0) {
        return null;
    }
}
