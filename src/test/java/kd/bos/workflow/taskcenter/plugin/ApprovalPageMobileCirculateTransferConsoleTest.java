/*
 * Runs circulate and transfer on the mobile approval page from console scripts. Each test checks
 * the deal page call, the success notification and the rows left in the store. start() rewrites
 * the seeded task 100000700002 with new long ids and a control string that turns on both actions,
 * so every test opens task 5000000002. run() feeds one script that always ends in quit and returns
 * only that script's captured view lines.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile approval page: circulate and transfer pick the people in the mobile user list and confirm on the deal page. */
class ApprovalPageMobileCirculateTransferConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        // Ids beyond int range: the pages read them back as long values after they passed the client.
        DynamicObject task = MemoryStore.project("wf_task", MemoryStore.findById("wf_task", 100000700002L), "*");
        // 5000000002 is above Integer.MAX_VALUE 2147483647, so all three ids fail if any page
        // narrows them to int.
        task.set("id", 5000000002L);
        task.set("processinstanceid", 5000000012L);
        task.set("processdefinitionid", 5000000022L);
        // control is a JSON string: transfer is a boolean and circulate the string "true". Both
        // spellings must enable their action for the tests to pass.
        task.set("control", "{\"transfer\":true,\"circulate\":\"true\"}");
        MemoryStore.save("wf_task", task);
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Clears captured output first so the returned list holds only this script's lines. Appends a
     * newline and quit so a caller's last command is still read and the console loop ends.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void circulatesToThePickedPeople() throws Exception {
        // select 1002 1003 picks two users from the list. The deal page call must carry them
        // comma-joined as "1002,1003", and after confirming, the store must hold one
        // wf_circulation row per user.
        List<String> lines = run("open wf_approvalpage_mob taskId=5000000002\nitem btncirculation\nshown\nselect 1002 1003\nclose\n"
            + "shown\nset approvalmsg {\"zh_CN\":\"FYI\"}\nclick mbaritemap_circulation\nclose");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile") && l.contains("\"auditType\":\"audittype_circulation\"")
            && l.contains("\"returnDataUserId\":\"1002,1003\"")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 传阅成功。")), lines.toString());
        // find with a null filter returns every wf_circulation row. Comparing to the exact list
        // checks that there are no extra rows and that the order is 1002 then 1003.
        assertEquals(List.of(1002L, 1003L), MemoryStore.find("wf_circulation", null).stream().map(r -> r.getLong("userid")).collect(Collectors.toList()));
    }

    @Test
    void transfersToThePickedUser() throws Exception {
        // Transfer picks one user, 1002, and types the message before clicking the deal page's
        // transfer item.
        List<String> lines = run("open wf_approvalpage_mob taskId=5000000002\nitem btntransfer\nshown\nselect 1002\nclose\n"
            + "shown\nset approvalmsg {\"zh_CN\":\"Please_take_over\"}\nclick mbaritemap_transfer\nclose");
        // Transfer's audit type is written auditType_transfer, unlike audittype_circulation. The
        // deal page replies to callback btntransfer.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile") && l.contains("\"auditType\":\"auditType_transfer\"")
            && l.endsWith("callback=btntransfer")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 转交成功。")), lines.toString());
        // After the transfer the approval page closes itself, and that close must be the last
        // captured line. Its prefix names the wf_approvalpage_mob form instance.
        assertTrue(lines.get(lines.size() - 1).startsWith("[wf_approvalpage_mob-") && lines.get(lines.size() - 1).endsWith("close"), lines.toString());
        // The task's assignee becomes the picked user 1002, read back under the long id
        // 5000000002.
        assertEquals(1002L, MemoryStore.findById("wf_task", 5000000002L).getLong("assigneeid"), lines.toString());
    }
}
