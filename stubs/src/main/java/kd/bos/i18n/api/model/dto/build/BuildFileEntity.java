// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.build;

public class BuildFileEntity {
    public <R>R getFileCode() {
        return null;
    }
    public <R>R setContent(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setPackagePath(String p0) {
        return null;
    }
}
