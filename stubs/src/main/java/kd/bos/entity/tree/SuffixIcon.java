// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.tree;

public class SuffixIcon {
    public <R>R setColor(String p0) {
        return null;
    }
    public <R>R setDesc(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
}
