// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

public class MatcherResult {
    public <R>R getEndMatchLevel() {
        return null;
    }
    public <R>R getTplPkMap() {
        return null;
    }
    public <R>R getUnMatchPkIdSet() {
        return null;
    }
}
