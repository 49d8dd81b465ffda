// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.calculator;

public class ParticipantRangeUtil {
    /** The mobile user picker (lookup list bos_moblistf7 of bos_user) on the given list parameter, answering the callback. */
    @SuppressWarnings("unchecked")
    public static <R>R getAllowPersonParameterForMob(kd.bos.list.ListShowParameter p0, kd.bos.form.CloseCallBack p1) {
        p0.setFormId("bos_moblistf7");
        p0.setLookUp(true);
        p0.setBillFormId("bos_user");
        p0.setCloseCallBack(p1);
        return (R) p0;
    }
    /** As above, with the users already picked and the filters on the users offered. */
    @SuppressWarnings("unchecked")
    public static <R>R getAllowPersonParameterForMob(kd.bos.list.ListShowParameter p0, kd.bos.form.CloseCallBack p1, java.util.List<Object> p2, java.util.List<kd.bos.orm.query.QFilter> p3) {
        getAllowPersonParameterForMob(p0, p1);
        if (p2 != null && !p2.isEmpty()) {
            p0.setSelectedRows(p2.toArray());
        }
        if (p3 != null && !p3.isEmpty()) {
            if (p0.getListFilterParameter() == null) {
                p0.setListFilterParameter(new kd.bos.list.ListFilterParameter(new java.util.ArrayList<>(p3), null));
            } else {
                p0.getListFilterParameter().getQFilters().addAll(p3);
            }
        }
        return (R) p0;
    }
    public static <R>R getFinalSelectedPersonValues(java.util.Map<String,String> p0, String p1, java.util.List<Object> p2) {
        return null;
    }
    /** The node of a process from the store: the audit node of its to-do task (wf_task) with that key, taken from the definition's stored model (modeljson) when that has it; without such a to-do, the node of the definition's model. */
    @SuppressWarnings("unchecked")
    public static <R>R getFlowElement(Long p0, Long p1, String p2, Object p3) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_task", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("processinstanceid", "=", p1), new kd.bos.orm.query.QFilter("taskdefinitionkey", "=", p2)})) {
            return (R) kd.bos.workflow.engine.TaskService.modelNode(row, kd.bos.workflow.engine.TaskService.auditNode(row));
        }
        // No to-do of the instance stands at the node (e.g. a handled task of a finished one): the node of its process definition's model.
        kd.bos.workflow.bpmn.model.BpmnModel model = new kd.bos.workflow.engine.RepositoryService().getBpmnModel(p0, p0 == null ? p1 : null);
        return model == null ? null : (R) model.getFlowElement(p2);
    }
    /** The user picker: a lookup list of bos_user (several users when p0), with the caption p2 and the users p3 already picked. */
    @SuppressWarnings("unchecked")
    public static <R>R getFormParameterForNormal(Boolean p0, kd.bos.form.CloseCallBack p1, String p2, String[] p3) {
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setBillFormId("bos_user");
        parameter.setLookUp(true);
        parameter.setMultiSelect(Boolean.TRUE.equals(p0));
        parameter.setCloseCallBack(p1);
        parameter.setCaption(p2);
        if (p3 != null && p3.length > 0) {
            parameter.setSelectedRows(p3);
        }
        return (R) parameter;
    }
    public static kd.bos.list.ListFilterParameter getListFilterParameter(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    /** The user picker of the node p1 (named p5): a lookup list of bos_user answering the callback p3; the stand-in sets no participant range. */
    public static kd.bos.list.ListShowParameter getListShowParameter(Long p0, String p1, String p2, kd.bos.form.CloseCallBack p3, Boolean p4, String p5, java.util.List<Object> p6, kd.bos.workflow.engine.delegate.VariableScope p7, Long p8) {
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId("bos_user");
        parameter.setLookUp(true);
        parameter.setMultiSelect(p4);
        parameter.setCloseCallBack(p3);
        parameter.setCaption(p5);
        return parameter;
    }
    public static java.util.List<kd.bos.orm.query.QFilter> getQFilters(java.util.Map<String,String> p0, String p1, java.util.List<Object> p2) {
        return null;
    }
    public static <R>R getRealBpmnModel(Long p0, Long p1, Object p2) {
        return null;
    }
    public static <R>R getRealFlowElement(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        return null;
    }
    public static <R>R getRequiredSelectedPersonValues(java.util.List p0, String p1, java.util.List p2) {
        return null;
    }
    public static <R>R getTipsForRequiredList(String p0, kd.bos.entity.datamodel.ListSelectedRowCollection p1) {
        return null;
    }
    public static <R>R setPageCacheForAllowNextPerson(kd.bos.workflow.bpmn.model.UserTask p0, kd.bos.workflow.engine.delegate.VariableScope p1, String p2, Object p3) {
        return null;
    }
}
