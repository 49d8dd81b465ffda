/*
 * Checks that values set on the audit node's control tab are shown again on a later open. Each
 * test runs a first script on one DesignerConsole and then runs OPEN again on the same console.
 * The assertions look only at the output of that second open. Because both runs share the designer
 * graph, what the reopened tab shows must come from what the first run stored in the node.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The audit node's control tab, reopened, shows the auto-audit condition, the batch approve condition and the batch reject node the user set before. */
class WorkflowAudittaskNodeControlReopenConsoleTest {

    private static final String OPEN =
        "open wf_audittask_nodecontrol itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void autoAuditConditionIsShownOnReopen() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run(OPEN, "set autoauditwhenmatch true", "click autoauditcondition",
                "callback autoauditcondition {\"showtext\":{\"zh_CN\":\"amount < 10\"}}");
            // Only this second open's output is asserted, so the condition text has to be read
            // back from the node.
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue autoauditcondition amount < 10")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_autoaudit]")), lines.toString());
        }
    }

    @Test
    void batchApproveConditionIsKeptOnReopen() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run(OPEN, "set batchapprove true", "click batchapprovecond",
                "callback batchapprovecond {\"showtext\":{\"zh_CN\":\"amount < 50\"}}");
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_batchapprove]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue batchapprovecond amount < 50")), lines.toString());
        }
    }

    @Test
    void pickedBatchRejectNodeIsKeptOnReopen() throws Exception {
        // The reject decision lists two possible targets, start and audit0, so the batch reject
        // field has a real choice to keep.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','decisionOptions':[{'number':'Consent','name':'Agree','auditType':'approve'},"
                + "{'number':'Reject','name':'Back','auditType':'reject','rejectOptions':[{'itemId':'start','name':'Start'},{'itemId':'audit0','name':'Clerk'}]}]"))) {
            // audit0 is picked on purpose: it is not the first listed target, so keeping it cannot
            // happen by default.
            designer.run(OPEN, "set batchreject true", "set batchrejectnode audit0");
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_batchreject]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue batchrejectnode audit0")), lines.toString());
            // Guards that the reopened tab shows audit0 and not start, the first target in the
            // list.
            assertTrue(lines.stream().noneMatch(l -> l.endsWith("setValue batchrejectnode start")), lines.toString());
        }
    }
}
