// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractFileEntity {
    public <R>R setExtractWordEntities(java.util.List<kd.bos.i18n.api.model.dto.extract.ExtractWordEntity> p0) {
        return null;
    }
    public <R>R setFileCode(String p0) {
        return null;
    }
    public <R>R setFileIsv(String p0) {
        return null;
    }
    public <R>R setFileVersion(String p0) {
        return null;
    }
}
