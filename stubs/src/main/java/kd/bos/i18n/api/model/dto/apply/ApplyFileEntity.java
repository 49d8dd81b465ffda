// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

public class ApplyFileEntity {
    public <R>R getApplyWordEntities() {
        return null;
    }
    public <R>R getFileCode() {
        return null;
    }
}
