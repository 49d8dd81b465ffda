// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

import java.util.List;

public class ApplyFileEntity {
    private List<ApplyWordEntity> applyWordEntities;
    private String fileCode;
    public List<ApplyWordEntity> getApplyWordEntities() {
        return applyWordEntities;
    }
    public void setApplyWordEntities(List<ApplyWordEntity> p0) {
        this.applyWordEntities = p0;
    }
    public String getFileCode() {
        return fileCode;
    }
    public void setFileCode(String p0) {
        this.fileCode = p0;
    }
}
