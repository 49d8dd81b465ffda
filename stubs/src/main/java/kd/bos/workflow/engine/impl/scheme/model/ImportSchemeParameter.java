// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.scheme.model;

@SuppressWarnings("unchecked")
public class ImportSchemeParameter {
    private String filename;
    private String name;
    private String number;
    private String schemeContent;
    private ProcessDiffResult diffResult;
    private kd.bos.workflow.engine.impl.scheme.enumeration.ImportType importType;
    private Long processDefinitionId;
    private Boolean coverSummaryCfg;
    private String syncResWordsId;

    public String getFilename() {
        return filename;
    }
    public <R>R getDiffResult() {
        return (R) diffResult;
    }
    public kd.bos.workflow.engine.impl.scheme.enumeration.ImportType getImportType() {
        return importType;
    }
    public <R>R getName() {
        return (R) name;
    }
    public <R>R getNumber() {
        return (R) number;
    }
    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }
    public void setProcessDefinitionId(Long p0) {
        processDefinitionId = p0;
    }
    public Boolean getCoverSummaryCfg() {
        return coverSummaryCfg;
    }
    public String getSyncResWordsId() {
        return syncResWordsId;
    }
    public <R>R getSchemeContent() {
        return (R) schemeContent;
    }
    public <R>R setCoverSummaryCfg(Boolean p0) {
        coverSummaryCfg = p0;
        return null;
    }
    public <R>R setDiffResult(kd.bos.workflow.engine.impl.scheme.model.ProcessDiffResult p0) {
        diffResult = p0;
        return null;
    }
    public <R>R setFilename(String p0) {
        filename = p0;
        return null;
    }
    public <R>R setImportType(kd.bos.workflow.engine.impl.scheme.enumeration.ImportType p0) {
        importType = p0;
        return null;
    }
    public <R>R setName(String p0) {
        name = p0;
        return null;
    }
    public <R>R setNumber(String p0) {
        number = p0;
        return null;
    }
    public <R>R setSchemeContent(String p0) {
        schemeContent = p0;
        return null;
    }
    public <R>R setSyncResWordsId(String p0) {
        syncResWordsId = p0;
        return null;
    }
}
