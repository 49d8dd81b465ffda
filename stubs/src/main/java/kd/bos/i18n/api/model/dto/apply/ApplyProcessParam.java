// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

import java.util.List;

public class ApplyProcessParam {
    private List<ApplyFileEntity> applyFileEntities;
    public List<ApplyFileEntity> getApplyFileEntities() {
        return applyFileEntities;
    }
    public void setApplyFileEntities(List<ApplyFileEntity> p0) {
        this.applyFileEntities = p0;
    }
}
