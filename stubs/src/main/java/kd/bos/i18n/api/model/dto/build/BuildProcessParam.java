// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.build;

public class BuildProcessParam {
    private java.util.List<kd.bos.i18n.api.model.dto.build.BuildFileEntity> buildFileEntities;
    private String lang;

    @SuppressWarnings("unchecked")
    public <R>R getBuildFileEntities() {
        return (R) buildFileEntities;
    }
    public String getLang() {
        return lang;
    }
    public void setBuildFileEntities(java.util.List<kd.bos.i18n.api.model.dto.build.BuildFileEntity> p0) {
        this.buildFileEntities = p0;
    }
    public void setLang(String p0) {
        this.lang = p0;
    }
}
