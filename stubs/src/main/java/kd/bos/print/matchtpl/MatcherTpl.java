// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

/** A matched print template: its id and type ("A" old, "B" new). */
public class MatcherTpl {
    private final String tplId;
    private final String tplType;

    public MatcherTpl(String tplId, String tplType) {
        this.tplId = tplId;
        this.tplType = tplType;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTplId() {
        return (R) tplId;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTplType() {
        return (R) tplType;
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof MatcherTpl && java.util.Objects.equals(tplId, ((MatcherTpl) o).tplId);
    }
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(tplId);
    }
}
