package kd.bos.workflow.bpm.design.plugin;

public class BizFlowDesignerIDEPlugin {
    public Object selectionCellId;
    public Object selectionCellType;
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void beforeRemoveCells(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphCell> cells) {
        
    }
    public boolean checkVerificationPermission() {
        return false;
    }
    public kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity getDesignerEntity() {
        return null;
    }
    public String getDesignerFormId() {
        return null;
    }
    public java.util.Map<String, Object> getDesignerInitData(java.util.Map<String, Object> params) {
        return null;
    }
    public void initNodeConfigureShowParameter(kd.bos.form.FormShowParameter parameter, String formId) {
        
    }
    public kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity save(boolean showNotification) {
        return null;
    }
    public <R>R validate(java.util.Map<String,Object> p0) {
        return null;
    }
}
