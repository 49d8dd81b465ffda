// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractFileEntity {
    private java.util.List<ExtractWordEntity> extractWordEntities;
    private String fileCode;
    private String fileIsv;
    private String fileVersion;
    public java.util.List<ExtractWordEntity> getExtractWordEntities() {
        return extractWordEntities;
    }
    public void setExtractWordEntities(java.util.List<ExtractWordEntity> p0) {
        this.extractWordEntities = p0;
    }
    public String getFileCode() {
        return fileCode;
    }
    public void setFileCode(String p0) {
        this.fileCode = p0;
    }
    public String getFileIsv() {
        return fileIsv;
    }
    public void setFileIsv(String p0) {
        this.fileIsv = p0;
    }
    public String getFileVersion() {
        return fileVersion;
    }
    public void setFileVersion(String p0) {
        this.fileVersion = p0;
    }
}
