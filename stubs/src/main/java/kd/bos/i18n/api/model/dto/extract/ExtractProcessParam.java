// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractProcessParam {
    public <R>R getDiff() {
        return null;
    }
    public <R>R getFileVer() {
        return null;
    }
    public <R>R getLangs() {
        return null;
    }
}
