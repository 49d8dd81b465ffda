/*
 * Drives a process-participant form where the user picks a person source. The sources are the
 * process starter, people who have already handled tasks, people with allocated tasks, or a
 * process variable. Each fixed choice maps to a reference token stored in ref_person and
 * ref_person_real, plus a localized display text. The choice is recorded in the parent view's page
 * cache under "procType". Choosing the variable source swaps the parent's "btnok" button for
 * "btnnext", and sendFormAction pushes those parent-side changes to the client. On creation the
 * form restores state from the "part" custom parameter when editing, or otherwise from the cached
 * procType.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.workflow.engine.WfUtils;

public class PartProcPlugin extends AbstractWorkflowPlugin {
    public static final String FORMID = "wf_participantproc";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Fixed defaults are written first, before the edit or new branch below overrides the
        // reference fields.
        getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
        getModel().setValue("relation_type", "person");
        getModel().setValue("report_type", "admin_org");
        getModel().setValue("person_relation", "self");
        getModel().setValue("mulilangtextfield41",
                ResManager.loadKDString("流程数据类型", "PartProcPlugin_4", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield5",
                ResManager.loadKDString("直接选择，获取流程发起人", "PartProcPlugin_5", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield11",
                ResManager.loadKDString("直接选择，获取当前流程已执行过任务的人员", "PartProcPlugin_6", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield21",
                ResManager.loadKDString("直接选择，获取当前流程分配任务还未执行的人员", "PartProcPlugin_7", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield31",
                ResManager.loadKDString("根据流程的人员信息获取参与人", "PartProcPlugin_8", "bos-wf-formplugin"));

        // The unchecked cast assumes "part" is a map of participant settings; null means a new
        // participant rather than an edit.
        Map<String, Object> part = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("part");
        if (part == null) {
            // Only the variable choice is restored from the cache; any other cached or missing
            // value falls back to the process starter and overwrites the cache.
            String procType = getView().getParentView().getPageCache().get("procType");
            if ("attri_process_var".equals(procType)) {
                getModel().setValue("btn_group_proc", "attri_process_var");
                getView().getParentView().setVisible(Boolean.TRUE, new String[]{"btnnext"});
                getView().getParentView().setVisible(Boolean.FALSE, new String[]{"btnok"});
                // The button visibility was changed on the parent view, so the parent is sent a
                // form action to apply it.
                getView().sendFormAction(getView().getParentView());
            } else {
                getView().getParentView().getPageCache().put("procType", "attri_process_startuser");
                getModel().setValue("ref_person_display", ResManager.loadKDString("流程发起人", "PartProcPlugin_1", "bos-wf-formplugin"));
                // "_bizApplier_" is the token that propertyChanged also writes for
                // "attri_process_startuser", keeping both paths consistent.
                getModel().setValue("ref_person", "_bizApplier_");
                getModel().setValue("ref_person_real", "_bizApplier_");
            }
        } else {
            Object referencePerson = part.get("referencePerson");
            // The display text is copied from "part" as stored, not re-derived from the token.
            getModel().setValue("ref_person_display", part.get("referencePersonShowValue"));
            getModel().setValue("ref_person", referencePerson);
            getModel().setValue("ref_person_real", referencePerson);
            // The three known tokens are mapped back to their selector value; any other reference
            // person leaves btn_group_proc as it was.
            if ("_bizApplier_".equals(referencePerson)) {
                getModel().setValue("btn_group_proc", "attri_process_startuser");
            } else if ("handledPerson".equals(referencePerson)) {
                getModel().setValue("btn_group_proc", "attri_process_approvaled");
            } else if ("allocatedPerson".equals(referencePerson)) {
                getModel().setValue("btn_group_proc", "attri_process_approval");
            }
        }
        if(getView().getParentView()!=null){
            Object isMessageReceive = getView().getParentView().getFormShowParameter().getCustomParam("isMessageReceive");
            String processType = getView().getParentView().getPageCache().get("processType");
            // Both task-based options and their labels stay visible only when isMessageReceive
            // equals the string "true" and the cached processType is "AuditFlow". For example,
            // "true" with any other processType hides them, and a Boolean true parameter never
            // matches the string comparison.
            if(!"true".equals(isMessageReceive) || !"AuditFlow".equals(processType)){
                getView().setVisible(Boolean.FALSE, new String[]{"attri_process_approvaled", "mulilangtextfield11","attri_process_approval","mulilangtextfield21"});
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        // Unnamed properties and cleared values (checked below) are ignored.
        if (WfUtils.isEmpty(propName)) {
            return;
        }
        ChangeData[] changeData = e.getChangeSet();
        if (null != changeData && changeData.length > 0) {
            Object newValueObject = changeData[0].getNewValue();
            if (null == newValueObject || WfUtils.isEmpty(newValueObject.toString())) {
                return;
            }
            String newValue = newValueObject.toString();
            switch (propName) {
                case "btn_group_proc":
                    // The variable choice shows the parent's next button instead of OK and caches
                    // procType here. No reference person is set for it, because the inner switch
                    // has no case for it.
                    if ("attri_process_var".equals(newValue)) {
                        getView().getParentView().setVisible(Boolean.TRUE, new String[]{"btnnext"});
                        getView().getParentView().setVisible(Boolean.FALSE, new String[]{"btnok"});
                        getView().getParentView().getPageCache().put("procType", "attri_process_var");
                    } else {
                        getView().getParentView().setVisible(Boolean.FALSE, new String[]{"btnnext"});
                        getView().getParentView().setVisible(Boolean.TRUE, new String[]{"btnok"});
                    }
                    // Each fixed choice writes the display text, both reference fields and the
                    // cache together, so they always agree after a selection.
                    switch (newValue) {
                        case "attri_process_startuser":
                            getModel().setValue("ref_person_display", ResManager.loadKDString("流程发起人", "PartProcPlugin_1", "bos-wf-formplugin"));
                            getModel().setValue("ref_person", "_bizApplier_");
                            getModel().setValue("ref_person_real", "_bizApplier_");
                            getView().getParentView().getPageCache().put("procType", "attri_process_startuser");
                            break;
                        case "attri_process_approvaled":
                            getModel().setValue("ref_person_display", ResManager.loadKDString("已执行任务人员", "PartProcPlugin_2", "bos-wf-formplugin"));
                            getModel().setValue("ref_person", "handledPerson");
                            getModel().setValue("ref_person_real", "handledPerson");
                            getView().getParentView().getPageCache().put("procType", "attri_process_approvaled");
                            break;
                        case "attri_process_approval":
                            getModel().setValue("ref_person_display", ResManager.loadKDString("已分配任务人员", "PartProcPlugin_3", "bos-wf-formplugin"));
                            getModel().setValue("ref_person", "allocatedPerson");
                            getModel().setValue("ref_person_real", "allocatedPerson");
                            getView().getParentView().getPageCache().put("procType", "attri_process_approval");
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
            // This runs after any named property change with a non-empty value, not only
            // btn_group_proc, and sends the parent any pending updates.
            getView().sendFormAction(getView().getParentView());
        }
    }
}
