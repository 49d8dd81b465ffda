// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

public class ApplyProcessParam {
    public <R>R getApplyFileEntities() {
        return null;
    }
}
