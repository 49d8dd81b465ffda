// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

/** What a match gave: the bills per template, the bills no template took and the level the match ended at. */
public class MatcherResult {
    private final java.util.Map<MatcherTpl, java.util.Set<Object>> tplPkMap = new java.util.LinkedHashMap<>();
    private final java.util.Set<Object> unMatchPkIdSet = new java.util.LinkedHashSet<>();
    private int endMatchLevel;

    @SuppressWarnings("unchecked")
    public <R>R getEndMatchLevel() {
        return (R) Integer.valueOf(endMatchLevel);
    }
    public void setEndMatchLevel(int level) {
        endMatchLevel = level;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTplPkMap() {
        return (R) tplPkMap;
    }
    @SuppressWarnings("unchecked")
    public <R>R getUnMatchPkIdSet() {
        return (R) unMatchPkIdSet;
    }
}
