// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.scheme.model;

public class ImportSchemeParameter {
    public <R>R getDiffResult() {
        return null;
    }
    public kd.bos.workflow.engine.impl.scheme.enumeration.ImportType getImportType() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public Long getProcessDefinitionId() {
        return null;
    }
    public <R>R getSchemeContent() {
        return null;
    }
    public <R>R setCoverSummaryCfg(Boolean p0) {
        return null;
    }
    public <R>R setDiffResult(kd.bos.workflow.engine.impl.scheme.model.ProcessDiffResult p0) {
        return null;
    }
    public <R>R setFilename(String p0) {
        return null;
    }
    public <R>R setImportType(kd.bos.workflow.engine.impl.scheme.enumeration.ImportType p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setSchemeContent(String p0) {
        return null;
    }
    public <R>R setSyncResWordsId(String p0) {
        return null;
    }
}
