/*
 * Runs ConsoleRun.run scripts on the full float page, which is initialised from
 * wf_approvalpage_bac. The scripts edit totalamount inside the embedded bill, enter an opinion and
 * then click a decision item. Each test then checks the visibility and enable commands and that
 * the bill row in the store holds the edited amount.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A page built on ApprovalPageTpl follows the bill settings of data/'s node: it hides the node's hidden field and its submit saves the changed bill. */
class ApprovalPageTplBillSettingConsoleTest {

    @Test
    void nodeHidesThePayeeAndItsSaveKeepsTheApproversChange() throws Exception {
        // The in prefix routes the set command to the embedded er_dailyreimbursebill form rather
        // than the approval page.
        List<String> lines = ConsoleRun.run("open wf_approvalpage_udfloatfull taskId=100000700001 initFormId=wf_approvalpage_bac",
            "in er_dailyreimbursebill set totalamount 500", "set msg_approval {\"zh_CN\":\"ok\"}", "item Consent");
        assertTrue(has(lines, "setVisible false [payee]") && has(lines, "setEnable true [totalamount]"), lines.toString());
        // The amount is compared as text, so the check holds whatever number type the bill row
        // stores.
        assertEquals("500", String.valueOf(MemoryStore.findById("er_dailyreimbursebill", 100000800001L).get("totalamount")), lines.toString());
    }

    /** The node's returned page setting hides its button, and a reject runs its reject validation operation (save) on the bill page. */
    @Test
    void nodeHidesItsButtonAndItsRejectRunsTheRejectOperation() throws Exception {
        // Same setup as the consent test, but with a different amount, 700. The reject path can
        // only be the one that saved it.
        List<String> lines = ConsoleRun.run("open wf_approvalpage_udfloatfull taskId=100000700001 initFormId=wf_approvalpage_bac",
            "in er_dailyreimbursebill set totalamount 700", "set msg_approval {\"zh_CN\":\"no\"}", "item Reject");
        // bar_submit is the button hidden by the node's setting.
        assertTrue(has(lines, "setVisible false [bar_submit]"), lines.toString());
        assertEquals("700", String.valueOf(MemoryStore.findById("er_dailyreimbursebill", 100000800001L).get("totalamount")), lines.toString());
    }
}
