// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.deploy;

public class DeployFile {
    public String getFileContent() {
        return fileContent;
    }
    public String getFileName() {
        return fileName;
    }
    private String fileName;
    private String fileContent;
    public void setFileContent(String p0) {
        this.fileContent = p0;
    }
    public void setFileName(String p0) {
        this.fileName = p0;
    }
}
