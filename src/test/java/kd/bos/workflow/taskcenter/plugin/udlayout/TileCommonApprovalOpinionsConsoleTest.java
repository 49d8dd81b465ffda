/*
 * Starts the launcher on an empty in-memory store, points a to-do at the tile page and feeds a
 * console script that types an opinion, switches the decision, picks a comment, saves it and
 * switches back. It then keeps only the opinion field's writes and checks their order, the save
 * notification and the stored common comment. ViewOut is cleared after setup so only the script's
 * output is inspected, and the finally block clears the store and stops the launcher even when an
 * assertion fails.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The tile layout's opinion: the own common comment per decision, kept per decision, picked and saved as common. */
class TileCommonApprovalOpinionsConsoleTest {

    @Test
    void opinionFollowsTheDecisionAndAPickedCommentIsSavedAsCommon() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
            // The page the to-do opens on is set on the stored record before the script's open
            // command runs.
            task.set("processingpage", "wf_approvalpage_udtile");
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_udtile taskId=100000700001\n"
                + "set msg_approval {\"zh_CN\":\"Typed_text\"}\nset designradiogroupfield Reject\n"
                + "callback image_comauditcommentlist \"Needs_receipts\"\nclick hyperlinkap\nset designradiogroupfield Consent\nquit\n")));
            // Each line is cut from "setValue" on, so its prefix does not enter the comparison.
            List<String> values = ViewOut.lines().stream().filter(l -> l.contains("setValue msg_approval"))
                .map(l -> l.substring(l.indexOf("setValue"))).collect(Collectors.toList());
            // The order traces the script: opening fills the Consent comment, the typed text
            // follows, Reject has no own comment so the field empties, the callback fills the
            // picked one, and switching back to Consent restores the text typed under it.
            assertEquals(List.of("setValue msg_approval {\"zh_CN\":\"Approved, please proceed\"}",
                "setValue msg_approval {\"zh_CN\":\"Typed_text\"}", "setValue msg_approval {\"zh_CN\":\"\"}",
                "setValue msg_approval {\"zh_CN\":\"Needs_receipts\"}", "setValue msg_approval {\"zh_CN\":\"Typed_text\"}"), values);
            assertTrue(ViewOut.lines().stream().anyMatch(l -> l.endsWith("showSuccessNotification 保存成功。")), ViewOut.lines().toString());
            // The comment saved by clicking hyperlinkap is stored under the reject decision type.
            assertTrue(MemoryStore.find("wf_usapprovalcomm", null).stream().anyMatch(r -> "reject".equals(r.getString("decisiontype"))
                && "Needs_receipts".equals(r.getLocaleString("name").getLocaleValue())));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
