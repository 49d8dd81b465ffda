/*
 * Starts a launcher with its console and drives the approval page's add-sign dialog for task
 * 100000700001 in one script, then reads the task back from the in-memory store. A second script
 * reopens the dialog, clears the add-sign and confirms. A first confirm without a message must
 * fail, the user picker must refuse the current user, and the after-sign confirmation must be
 * answered before the task changes. Both scripts share one store, so the second sees what the
 * first saved.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The add-sign dialog: picked users (not oneself, a user without a picture shown with the default one), after-sign one by one, confirmed; reopened it shows it; then the after-sign cleared. */
class AddSignPageConsoleTest {

    @AfterEach
    void clear() {
        // Empties the store after the test so that the changed task does not carry over into other
        // tests.
        MemoryStore.clear();
    }

    @Test
    void addsSignersAfterTheTaskOneByOneAndClearsThem() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Runs after start, so it changes the users that are in the store once the launcher is
            // running.
            MemoryStore.find("bos_user", null).forEach(u -> u.set("usertype", "1"));
            // Cleared so that the assertions see only the lines of this script.
            ViewOut.clear();
            // The first confirm has no message yet, so it only yields the missing-message tip. The
            // selection of 1001, 1002 and 1003 includes the current user, whom the dialog refuses.
            // Deal type 2 and sign type 2 are stored below as seq and addsignafter.
            launcher.getConsole().run(new java.io.BufferedReader(new java.io.StringReader(String.join("\n",
                "open wf_approvalpage_bac taskId=100000700001", "item btnaddsign", "shown", "click confirm",
                "click adduser", "shown", "select 1001 1002 1003", "close",
                "set addsignmsg {\"zh_CN\":\"Please_check_the_budget\"}", "set addsigndealtype \"2\"", "set addsigntype \"2\"",
                "click confirm", "confirm addSignAfterCallBack Yes", "close", "quit"))));
            List<String> lines = ViewOut.lines();
            assertTrue(has(lines, "showTipNotification 请输入“加签说明”。"), lines.toString());
            assertTrue(has(lines, "showForm bos_usertreelistf7 ") && has(lines, "callback=addUserCallBack"), lines.toString());
            assertTrue(has(lines, "showTipNotification 无法将“Administrator”作为加签人：加签时不能选择自己。"), lines.toString());
            assertTrue(has(lines, "setValue avatar /images/pc/emotion/default_person_82_82.png 0"), lines.toString());
            assertTrue(has(lines, "showConfirm 后加签，待您审批通过后将交由加签人员审批，您确定吗？ callback=addSignAfterCallBack"), lines.toString());
            // nextNodeUserId holds only 1002, while the task stores 1002 and 1003, so in the
            // one-by-one order the returned id is the first signer.
            assertTrue(has(lines, "returnDataToParent {\"addsignname\":\"加签审批\",\"nextNodeUserId\":[1002],\"addsigntype\":\"2\","
                + "\"addsignsucces\":\"addsignsucces\"}"), lines.toString());
            // The task object is kept and checked again after the second script, which relies on
            // the store handing back the live stored object.
            DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
            assertEquals("addsignafter", task.getString("addsigntype"));
            assertEquals("seq", task.getString("addsigndealtype"));
            // 1001 is absent, because the refused current user never reaches the task.
            assertEquals(List.of(1002L, 1003L), task.get("addsignuserids"));

            ViewOut.clear();
            // Here taskid is passed quoted, as a string.
            launcher.getConsole().run(new java.io.BufferedReader(new java.io.StringReader(
                "open wf_addsignpage taskid=\"100000700001\"\nclick clear\nconfirm addSignClearCallBack Yes\nquit\n")));
            // Reopened, the dialog shows the after-sign made.
            assertTrue(has(ViewOut.lines(), "setValue addsignmsg {\"zh_CN\":\"Please_check_the_budget\"}")
                && has(ViewOut.lines(), "setValue userid 1003 1") && has(ViewOut.lines(), "setValue addsigndealtype 2"), ViewOut.lines().toString());
            // Answering Yes to addSignClearCallBack makes the page tell its parent that the clear
            // happened.
            assertTrue(has(ViewOut.lines(), "returnDataToParent {\"addSignClearCallBack\":\"addSignClearCallBack\"}"), ViewOut.lines().toString());
            assertNull(task.get("addsignuserids"));
        } finally {
            // Runs in finally, so the launcher stops even when an assertion fails.
            launcher.stop();
        }
    }
}
