/*
 * Opens er_dailyreimbursebill before each test and keeps only its page id, which is all the
 * helper's message-center openers take. Each test then checks the last recorded line for the
 * wf_msg_center form and the parameters the helper built.
 */
package kd.bos.workflow.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Other apps open the message center's lists and a message's bill through the SDK helper, by the page id of their view. */
class WorkFlowFormServiceHelperMessageCenterTest {

    private Launcher launcher;
    private String pageId;

    @BeforeEach
    void openAForm() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        launcher.getConsole().run(new BufferedReader(new StringReader("open er_dailyreimbursebill\n")));
        pageId = launcher.getConsole().current().getPageId();
        ViewOut.clear();
    }

    @AfterEach
    void stop() throws Exception {
        launcher.stop();
    }

    private String last() {
        List<String> lines = ViewOut.lines();
        return lines.get(lines.size() - 1);
    }

    @Test
    void opensTheHandledListWithItsScheme() {
        // Tab handled maps to tabType 1 and the wf_hitaskinst list; openPage joins the tab, "api"
        // and the scheme id, as in handled-api-9.
        WorkFlowFormServiceHelper.openMessageCenterList(pageId, "handled", Map.of("schemeId", "9"));
        assertTrue(last().contains("showForm wf_msg_center {") && last().contains("\"tabType\":1") && last().contains("\"openPage\":\"handled-api-9\"")
            && last().contains("\"billFormId\":\"wf_hitaskinst\"") && last().contains("\"filterSchemeId\":\"9\""), last());
    }

    @Test
    void opensTheBillOfAMessage() {
        // toHandle shows the bill through wf_task with openPage ending in viewBill; notice is
        // neither a task nor a message tab, so the helper only shows a tip.
        WorkFlowFormServiceHelper.viewBillDetails(pageId, "toHandle", 9871L);
        assertTrue(last().contains("showForm wf_msg_center {") && last().contains("\"openPage\":\"toHandle-api-viewBill\"")
            && last().contains("\"billFormId\":\"wf_task\"") && last().contains("\"messageId\":9871"), last());
        WorkFlowFormServiceHelper.viewBillDetails(pageId, "notice", 9871L);
        assertTrue(last().endsWith("showTipNotification showType不属于任务和消息分类，请检查"), last());
    }
}
