// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.deploy;

public class DeployFile {
    public <R>R getFileContent() {
        return null;
    }
    public String getFileName() {
        return null;
    }
}
