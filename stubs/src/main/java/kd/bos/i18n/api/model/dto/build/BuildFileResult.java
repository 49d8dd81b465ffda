// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.build;

public class BuildFileResult {
    public <R>R setBuildFileEntity(kd.bos.i18n.api.model.dto.build.BuildFileEntity p0) {
        return null;
    }
    public <R>R setFileCode(String p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
}
