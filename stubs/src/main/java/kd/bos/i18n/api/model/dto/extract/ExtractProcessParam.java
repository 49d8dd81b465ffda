// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractProcessParam {
    private String diff;
    private java.util.Map<String, String> fileVer;
    private java.util.List<String> langs;
    public String getDiff() {
        return diff;
    }
    public void setDiff(String p0) {
        this.diff = p0;
    }
    public java.util.Map<String, String> getFileVer() {
        return fileVer;
    }
    public void setFileVer(java.util.Map<String, String> p0) {
        this.fileVer = p0;
    }
    public java.util.List<String> getLangs() {
        return langs;
    }
    public void setLangs(java.util.List<String> p0) {
        this.langs = p0;
    }
}
