// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.build;

public class BuildFileEntity {
    private String fileCode;
    private String content;
    private String name;
    private String packagePath;

    @SuppressWarnings("unchecked")
    public <R>R getFileCode() {
        return (R) fileCode;
    }
    public <R>R setContent(String p0) {
        this.content = p0;
        return null;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public <R>R setPackagePath(String p0) {
        this.packagePath = p0;
        return null;
    }
    public void setFileCode(String p0) {
        this.fileCode = p0;
    }
    public String getContent() {
        return content;
    }
    public String getName() {
        return name;
    }
    public String getPackagePath() {
        return packagePath;
    }
}
