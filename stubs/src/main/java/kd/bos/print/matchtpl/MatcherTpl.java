// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

public class MatcherTpl {
    public <R>R getTplId() {
        return null;
    }
    public <R>R getTplType() {
        return null;
    }
}
