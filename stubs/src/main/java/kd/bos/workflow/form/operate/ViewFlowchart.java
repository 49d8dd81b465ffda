// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.form.operate;

/** The "view process chart" operation of a list or bill (the form's metadata names it for its operation key). */
public class ViewFlowchart extends kd.bos.form.operate.FormOperate {
    /** The workflow's chart operation the platform hands the view to. */
    private static final String VIEW_FLOWCHART_OPERATE = "kd.bos.workflow.form.operate.flowchart.DefaultViewFlowchartOperateImpl";

    /** Shows the chart of the page's entity (a list's bill form) through the workflow's chart operation. */
    @Override
    public void run(kd.bos.form.IFormView view) {
        String entityNumber = view instanceof kd.bos.list.IListView ? ((kd.bos.list.IListView) view).getBillFormId() : view.getEntityId();
        Object operate = kd.bos.dataentity.TypesContainer.createInstance(VIEW_FLOWCHART_OPERATE);
        kd.bos.stub.launcher.Reflect.invoke(kd.bos.stub.launcher.Reflect.find(operate.getClass(), "showFlowchart", 3), operate,
            view, entityNumber, new java.util.HashMap<String, Object>());
    }
}
