// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.deploy;

public class DeployFile {
    private String fileName;
    private String fileContent;
    public String getFileContent() {
        return fileContent;
    }
    public void setFileContent(String p0) {
        this.fileContent = p0;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String p0) {
        this.fileName = p0;
    }
}
