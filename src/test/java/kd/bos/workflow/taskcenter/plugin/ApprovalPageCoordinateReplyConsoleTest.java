/*
 * Each test starts the launcher on a fresh store. The first two save a coordination record for
 * task 100000700002 and submit a reply, one on the PC page and one on the tile page, then read the
 * reply stored on the record. The third runs the whole round trip in one script: the requester
 * asks 1002 through the coordinate dialog and tries to submit, then the console switches to 1002.
 * User 1002 lists his to-dos, tries a batch approve, replies, and tries a mobile withdraw. Finally
 * 1001 views the coordination info.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * PC approval page of a task the user was asked to coordinate: the coordination tab replies to the request and the page closes
 * (also on the tile layout);
 * asked from the coordinate dialog, the coordinator (signed in with the console's user command) finds the task among his to-dos
 * and the requester sees his reply (the coordinator's mobile page does not withdraw it); while it is open, the requester's submit asks first and the coordinator may not approve it in a batch.
 */
class ApprovalPageCoordinateReplyConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    @Test
    void coordinateReplyIsKeptAndClosesThePage() throws Exception {
        // The record targets task 100000700002 and has no reply yet, so the reply read afterwards
        // can only come from the page's coordination submit.
        MemoryStore.save("wf_coordinaterecord", MemoryStore.fromJson("wf_coordinaterecord", JSONObject.parseObject(
            "{\"id\":940001,\"taskid\":100000700002,\"userid\":1001,\"requesterid\":1002,\"message\":\"Please_check_prices\"}")));
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_bac taskId=100000700002\n"
            + "set msg_taskcoordinate {\"zh_CN\":\"Prices_ok\"}\nclick btnsubmit_taskcoordinate\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The coordination tab is made visible because the task has this open coordination record.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [tabap_taskcoordinate]")), lines.toString());
        assertEquals("Prices_ok", MemoryStore.findById("wf_coordinaterecord", 940001L).getString("reply"));
        // After the reply is stored, the page's close must be the last output.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }

    @Test
    void theTileLayoutKeepsTheReplyToo() throws Exception {
        MemoryStore.save("wf_coordinaterecord", MemoryStore.fromJson("wf_coordinaterecord", JSONObject.parseObject(
            "{\"id\":940002,\"taskid\":100000700002,\"userid\":1001,\"requesterid\":1002,\"message\":\"Please_check_prices\"}")));
        // On the tile page the reply is typed into msg_approval, not msg_taskcoordinate, and it
        // must still end up as the record's reply.
        List<String> lines = run("open wf_approvalpage_udtile taskId=100000700002\nset msg_approval {\"zh_CN\":\"Prices_ok\"}\nclick btnsubmit_taskcoordinate");
        assertEquals("Prices_ok", MemoryStore.findById("wf_coordinaterecord", 940002L).getString("reply"), lines.toString());
    }

    /**
     * Clears the captured output, runs the commands with quit appended, and returns only this
     * run's lines.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void theCoordinatorAnswersFromHisToDosAndTheRequesterSeesTheReply() throws Exception {
        List<String> lines;
        try {
            // The order matters. The request has to exist before the requester submits and before
            // 1002 lists his to-dos. The reply has to come before the mobile withdraw and before
            // 1001 reads the coordination info.
            lines = run("open wf_taskcoordinate taskid=100000700001\nset coordinater [1002]\nset taskcoordinate_msg Please_check\nclick btnok\n"
                + "open wf_approvalpage_bac taskId=100000700001\nclick btnsubmit_approval\n"
                + "user 1002\nopen wf_task\nlist\nselect 100000700001\nitem btnbatchapprove\nopen wf_approvalpage_bac taskId=100000700001\n"
                + "set msg_taskcoordinate {\"zh_CN\":\"Prices_ok\"}\nclick btnsubmit_taskcoordinate\n"
                + "open wf_approvalpage_mob taskId=100000700001 type=handled\nconfirm btnwithdraw Yes\nuser 1001\n"
                + "open wf_approvalpage_bac taskId=100000700001\ninvoke approvalrecordap showCoordinateInfo 100000700001 1001 false");
        } finally {
            // The script switches the console user to 1002 and back. Restoring 1001 here keeps a
            // failed script from leaving the request context on another user for whatever runs
            // next.
            RequestContext.get().setUserId("1001");
        }
        // The requester's submit asks first while the request is open; the coordinator may not approve the task in a batch.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showConfirm 当前任务包含未处理的“协办”任务，是否继续提交？ callback=callBack_isContainUndoCoordinate")), lines.toString());
        // A row line from the wf_task list carrying this id shows that the task is among 1002's
        // to-dos.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.contains("] row ") && l.contains("\"id\":100000700001")), lines.toString());
        // His page's coordination tab shows who asked at which node, and what.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_coordinate_pers Administrator 0"))
            && lines.stream().anyMatch(l -> l.endsWith("setValue labelap_opopinion1 协办内容：Please_check")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.endsWith("showTipNotification 当前包含“协办”任务，无法批量审批。")), lines.toString());
        // The coordinator's approval page closes once his reply is submitted.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_approvalpage_bac-") && l.endsWith("] close")), lines.toString());
        // His answer is a coordination of the task, which is not withdrawn while the task runs.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_approvalpage_mob-") && l.endsWith("showTipNotification 还有未完成的协办任务，无需撤回，协办完成后直接覆盖。")), lines.toString());
        // The last output is the coordination info that 1001 views. It carries the invite opinion
        // and the reply Prices_ok, which shows the mobile withdraw left the reply in place.
        assertTrue(lines.get(lines.size() - 1).contains("\"assignee\":\"Team Lead\",\"callActivity\":false,\"coordInviteOpinion\":\"Please_check\","
            + "\"coordinate\":true,\"delegate\":false,\"message\":\"Prices_ok\""), lines.toString());
    }
}
