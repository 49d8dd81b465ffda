/*
 * Opens the mobile audit-point tip form with an auditPointsTips parameter and checks that the same
 * text is set on its description field.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Mobile audit-point tip: the text the approval page passed shows as the description. */
class ApprovalPageAuditPointTipsMobileConsoleTest {

    @Test
    void showsThePassedTipText() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_auditpointtipsmobile auditPointsTips='Check_the_invoice_date'");
        assertTrue(ConsoleRun.has(lines, "setValue description Check_the_invoice_date"), lines.toString());
    }
}
