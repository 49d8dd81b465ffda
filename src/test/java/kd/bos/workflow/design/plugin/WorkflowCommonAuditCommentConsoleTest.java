/*
 * Seeds the in-memory comment table with one enabled approve-type comment C1, whose name differs
 * from the content stored on the node, and then opens the control tab. The listed row must show
 * the current name, Agreed. Changing its decision to a reject-type one must be refused and undone.
 * The picker opened by btn_auditcomments_cfg must filter out the listed comment and disabled ones,
 * and limit itself to the node's decision types. The finally block clears the table for other
 * tests.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * The common comments grid of the audit node's control tab: a listed comment shows its current name, refuses a decision of
 * another type, and the picker offers only enabled comments of the node's decision types that are not listed yet.
 */
class WorkflowCommonAuditCommentConsoleTest {

    @Test
    void listedCommentKeepsItsDecisionTypeAndThePickerSkipsIt() throws Exception {
        // This id equals the basedataid of the node's comment row, which links the listed comment
        // to this record.
        MemoryStore.save("wf_commonauditcommenttree", MemoryStore.fromJson("wf_commonauditcommenttree", JSON.parseObject(
            "{\"id\":1500000000001,\"number\":\"C1\",\"name\":\"Agreed\",\"decisiontype\":\"approve\",\"enable\":\"1\"}")));
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','decisionOptions':[{'number':'Consent','name':'Agree','auditType':'approve'},"
                + "{'number':'Reject','name':'Back','auditType':'reject'}],'auditCommentModel':{'auditComments':"
                + "[{'basedataid':1500000000001,'number':'C1','content':'old text','decision':'Consent','id':'ac1'}]}"))) {
            List<String> lines = designer.run(
                "open wf_audittask_nodecontrol itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "set auditcommentwhenmatch true", "set auditcomments_decision Reject 0", "click btn_auditcomments_cfg");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue auditcomments_content Agreed 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_auditcomments]")), lines.toString());
            // After the refusal, row 0's decision is back to Consent.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue auditcomments_decision Consent 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 您选择的决策项与审批意见的决策类型不匹配，请重新选择。")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("callback=auditcomments_content")), lines.toString());
            // The last shown form is the comment picker, and its list filters are inspected
            // directly.
            List<kd.bos.form.FormShowParameter> shown = designer.launcher.getConsole().current().getShownForms();
            List<QFilter> filters = ((ListShowParameter) shown.get(shown.size() - 1)).getListFilterParameter().getQFilters();
            String text = filters.toString();
            // The filters keep only enabled comments, leave out the id already listed, and
            // restrict the decision type.
            assertTrue(text.contains("enable = 1") && text.contains("id not in [1500000000001]") && text.contains("decisiontype in"), text);
            // Both approve and reject must appear, because the node has one decision of each type.
            assertTrue(text.contains("approve") && text.contains("reject"), text);
        } finally {
            MemoryStore.table("wf_commonauditcommenttree").clear();
        }
    }
}
