/*
 * Handles a tiled approval form's decision radio group and its common-opinion tip link. When the
 * decision changes, any opinion text entered for the old decision is saved in the page cache. The
 * decision options and process identifiers are then read back from the cache, and the audit
 * comment area is rebuilt for the newly chosen option. Before the common-opinion tip opens, its
 * show parameter is filled with the task's configured comments, the current decision, the audit
 * type and the cached option list. Both paths expect earlier code to have put decisionOptionList
 * and the other cache keys they read.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;

/**
 * @ClassName: TileCommonApprovalOpinionsPlugin
 * @Description: udlayout审批意见
 */
public class TileCommonApprovalOpinionsPlugin extends AbstractCommonApprovalOpinionsPlugin {
    /**
     * Key of the radio group field that holds the selected decision number; propertyChanged reacts
     * only to changes of this field.
     */
    protected static final String RADIOGROUPFIELD = "designradiogroupfield";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        // Returns before reading any field or cache value when canDoOperation rejects the
        // "wf_participant" check.
        if (!canDoOperation("wf_participant", false)) {
            return;
        }

        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        if (RADIOGROUPFIELD.equals(propName)) {
            ChangeData[] changeData = e.getChangeSet();
            // Only the first entry of the change set is read.
            Object newValue = changeData[0].getNewValue();
            Object oldValue = changeData[0].getOldValue();

            Object msgValue = getModel().getValue("msg_approval");
            IPageCache pageCache = this.getPageCache();
            String decisionListString = pageCache.get("decisionOptionList");
            List<DecisionOption> decisionList = SerializationUtils.fromJsonStringToList(decisionListString, DecisionOption.class);
            // These ids must already be in the page cache; Long.valueOf on a missing (null) entry
            // throws NumberFormatException.
            Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
            Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
            String taskDefinitionKey = pageCache.get("taskDefinitionKey");
            FlowElement flowElement = getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
            // An empty option is the fallback when the new value is null or matches no option
            // number.
            DecisionOption defaultDecisionOption = new DecisionOption();
            if (newValue != null) {
                for (DecisionOption decisionOption : decisionList) {
                    if (newValue.equals(decisionOption.getNumber())) {
                        defaultDecisionOption = decisionOption;
                        break;
                    }
                }
            }
            // keep the opinion typed for the previously selected decision
            if (oldValue != null && msgValue != null) {
                for (DecisionOption decisionOption : decisionList) {
                    if (oldValue.equals(decisionOption.getNumber())) {
                        // The cache key joins number and audit type, so number A with audit type B
                        // is stored under "A_and_B".
                        String oldKey = decisionOption.getNumber() + "_and_" + decisionOption.getAuditType();
                        this.getPageCache().put(oldKey, SerializationUtils.toJsonString(msgValue));
                        break;
                    }
                }
            }
            // Runs on every change of the radio group, passing the empty fallback option when
            // nothing matched.
            initAuditComment(flowElement, decisionList, defaultDecisionOption);
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control sourceControl = (Control) evt.getSource();
        String key = sourceControl.getKey();
        //常用意见链接事件
        FormShowParameter para = evt.getFormshowParameter();
        // Creates and attaches a parameter when the event carries none, so the setters below
        // always have a target.
        if (para == null) {
            para = new FormShowParameter();
            evt.setFormshowParameter(para);
        }

        if ("label_comauditcommentlist".equals(key)) {
            IPageCache pageCache = this.getPageCache();
            String decisionListStr = pageCache.get("decisionOptionList");
            AuditTask auditTask = this.getAuditTaskElements();
            List<AuditComment> auditComments = null;
            // Without an audit task, the tip opens with only the bare parameter and no custom
            // values.
            if (auditTask != null) {
                boolean whenMatch = false;
                AuditCommentModel auditComment = auditTask.getAuditCommentModel();
                if (auditComment != null) {
                    whenMatch = auditComment.isAuditCommentWhenMatch();
                    auditComments = auditComment.getAuditComments();
                }
                // Comments are sent only when non-empty, while whenMatch is always sent and stays
                // false when the task has no comment model.
                if (auditComments != null && auditComments.size() > 0) {
                    para.setCustomParam("auditComments", SerializationUtils.toJsonString(auditComments));
                }
                para.setCustomParam("whenMatch", whenMatch);
                // Reads the same field as RADIOGROUPFIELD; the cast assumes the stored value is a
                // String.
                String defultDesionNumber = (String) this.getModel().getValue("designradiogroupfield");
                para.setCustomParam("auditNumber", defultDesionNumber);
                String auditType = pageCache.get("auditType");
                para.setCustomParam("auditType", auditType);
                para.setCustomParam("content", decisionListStr);

                StyleCss formStyleCss = new StyleCss();
                formStyleCss.setHeight("190px");
                para.getOpenStyle().setInlineStyleCss(formStyleCss);

                // The close result comes back to this plugin under the id
                // "image_comauditcommentlist".
                para.setCloseCallBack(new CloseCallBack(this, "image_comauditcommentlist"));

            }
        }
    }

}
