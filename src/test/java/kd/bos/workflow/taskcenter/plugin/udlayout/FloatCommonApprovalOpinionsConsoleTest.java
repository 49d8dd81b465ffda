/*
 * Opens the float approval page for task 100000700002 and feeds back two picker callbacks. The
 * first sets the multi-select common comment, and the second asks for the own-comment editor. The
 * test checks the default opinion, the comment panels made visible, the multi-line opinion value
 * and the editor form opened. Setup and teardown happen inside the test.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The float layout's opinion: the own common comment by default, the pickers' comments and the own-comment editor. */
class FloatCommonApprovalOpinionsConsoleTest {

    @Test
    void pickersFillTheOpinionsAndOpenTheOwnCommentEditor() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // This uses the second seeded task, 100000700002, pointed at the float page.
            DynamicObject task = MemoryStore.findById("wf_task", 100000700002L);
            task.set("processingpage", "wf_approvalpage_udfloat");
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_udfloat taskId=100000700002\n"
                + "callback imag_mcomauditcommentlist \"Agreed\"\n"
                + "callback image_comauditcommentlist {\"showForm\":\"wf_usercommonapprocomm\",\"auditType\":\"approve\",\"addNew\":true}\nquit\n")));
            List<String> lines = ViewOut.lines();
            // Before any pick, the opinion already holds the user's own common comment, which is
            // the default mentioned above.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue msg_approval {\"zh_CN\":\"Approved, please proceed\"}")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [imag_mcomauditcommentlist,multicommonauditflexpanel,"
                + "commonauditcommeflexpanel,image_comauditcommentlist,richcommonauditcomment,richcommonauditcflexpanel]")), lines.toString());
            // The picked comment lands in the multi-line opinion as a zh_CN localized value.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue multiline_msg_approval {\"zh_CN\":\"Agreed\"}")), lines.toString());
            // The editor replies to its own close callback, not to the picker callback that opened
            // it.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_usercommonapprocomm {\"auditType\":\"approve\",\"addNew\":true} "
                + "callback=closecallback_usercommonapprocomm")), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
