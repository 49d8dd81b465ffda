package kd.bos.workflow.management.plugin;

public class BillFlowAttrSettingsPlugin {
    public void click(java.util.EventObject evt) {
        
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity setBillSubjectModelEntityData(kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity entity) {
        return null;
    }
    public void setPageData(kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity entity) {
        
    }
    public String validate(String entraBillName, String svCustomSubject) {
        return null;
    }
}
