/*
 * Opens task 100000700001 on the PC and on the mobile approval page and checks that each shows the
 * bill form (its _mob form on mobile) instead of the missing-mobile-form message. On mobile, the
 * photo image is set to the default person picture.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The PC and mobile approval pages of data/'s to-do show its bill (the forms' bos_formmeta rows), not the missing-form error;
 * the mobile page shows the starter's picture. */
class ApprovalPageDefaultBillConsoleTest {

    @Test
    void showsTheTasksBill() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_approvalpage_bac taskId=100000700001");
        // Both conditions must hold, so a run that prints showForm and also the missing-form
        // message still fails.
        assertTrue(ConsoleRun.has(lines, "showForm er_dailyreimbursebill {") && !ConsoleRun.has(lines, "不存在移动表单"), lines.toString());
    }

    @Test
    void showsTheTasksMobileBill() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_approvalpage_mob taskId=100000700001");
        assertTrue(ConsoleRun.has(lines, "showForm er_dailyreimbursebill_mob {") && !ConsoleRun.has(lines, "不存在移动表单"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "setUrl imageap_photo /images/pc/emotion/default_person_82_82.png"), lines.toString());
    }
}
