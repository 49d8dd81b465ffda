// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.build;

public class BuildProcessParam {
    public <R>R getBuildFileEntities() {
        return null;
    }
    public String getLang() {
        return null;
    }
}
