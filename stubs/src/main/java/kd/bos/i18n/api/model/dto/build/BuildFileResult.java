// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.build;

public class BuildFileResult {
    private kd.bos.i18n.api.model.dto.build.BuildFileEntity buildFileEntity;
    private String fileCode;
    private String status;

    public <R>R setBuildFileEntity(kd.bos.i18n.api.model.dto.build.BuildFileEntity p0) {
        this.buildFileEntity = p0;
        return null;
    }
    public <R>R setFileCode(String p0) {
        this.fileCode = p0;
        return null;
    }
    public <R>R setStatus(String p0) {
        this.status = p0;
        return null;
    }
    public kd.bos.i18n.api.model.dto.build.BuildFileEntity getBuildFileEntity() {
        return buildFileEntity;
    }
    public String getFileCode() {
        return fileCode;
    }
    public String getStatus() {
        return status;
    }
}
