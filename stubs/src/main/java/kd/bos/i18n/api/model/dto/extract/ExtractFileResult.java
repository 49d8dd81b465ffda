// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractFileResult {
    public <R>R setExtractFileEntity(kd.bos.i18n.api.model.dto.extract.ExtractFileEntity p0) {
        return null;
    }
    public <R>R setFileCode(String p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
}
