package kd.bos.workflow.form.operate.flowchart;

public interface IViewFlowchartOperate {
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default void showFlowchart(kd.bos.form.IFormView view, String entityNumber, java.util.Map<String, Object> params) {
        
    }
}
