// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ViewFlowchartUtil {
    public static <R>R getBizFlowBillSummary(kd.bos.workflow.bpmn.model.BpmnModel p0, kd.bos.workflow.bpmn.model.FlowElement p1, String p2) {
        return null;
    }
    /** The entities of the bills the node p1 of the instance p0 ran on (entitynumber of its wf_hiactinst rows), each once. */
    @SuppressWarnings("unchecked")
    public static <R>R getFilterEntityNumbers(Long p0, String p1) {
        java.util.List<String> numbers = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_hiactinst", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("processinstanceid", "=", p0), new kd.bos.orm.query.QFilter("activityid", "=", p1)})) {
            if (row.getString("entitynumber") != null && !numbers.contains(row.getString("entitynumber"))) {
                numbers.add(row.getString("entitynumber"));
            }
        }
        return (R) numbers;
    }
    /** The process type (e.g. AuditFlow, BizFlow) of the instance p0: processtype of its wf_execution or, ended, its wf_hiprocinst row. */
    @SuppressWarnings("unchecked")
    public static <R>R getWorkFlowType(Long p0) {
        for (String entity : new String[] {"wf_execution", "wf_hiprocinst"}) {
            kd.bos.dataentity.entity.DynamicObject row = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById(entity, p0);
            if (row != null) {
                return (R) row.getString("processtype");
            }
        }
        return null;
    }
    public static boolean isAutoTest(Long p0) {
        return false;
    }
    /** Whether the instance p0 has ended: its wf_hiprocinst row has an end time. */
    public static boolean isTerminate(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_hiprocinst", p0);
        return row != null && row.get("endtime") != null;
    }
    /** Opens the process chart form (wf_viewflowchart unless the parameter names a form). */
    public static void showFlowchart(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1, kd.bos.form.OpenStyle p2) {
        if (p1.getFormId() == null) {
            p1.setFormId("wf_viewflowchart");
        }
        p0.showForm(p1);
    }
    public static void showFlowchart(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        p0.showForm(p1);
    }
    /** Shows the workflow operation's page (p1) from the view p0, e.g. the bill's approval records from the chart. */
    public static <R>R showOperatePageForWorkflow(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1, Object p2) {
        p0.showForm(p1);
        return null;
    }
    /** Opens the mobile process chart (wf_viewflowchartmobile) of the process instance p1. */
    public static <R>R viewFlowChartOnMobile(kd.bos.form.IFormView p0, Object p1) {
        kd.bos.form.MobileFormShowParameter parameter = new kd.bos.form.MobileFormShowParameter();
        parameter.setFormId("wf_viewflowchartmobile");
        parameter.setCustomParam("procInstId", p1 == null ? null : String.valueOf(p1));
        p0.showForm(parameter);
        return null;
    }
    public static <R>R viewFlowChartOnMobile(kd.bos.form.IFormView p0, Object p1, boolean p2) {
        return null;
    }
}
