/*
 * One launcher serves every test, and run clears the view output before feeding commands with quit
 * appended. The store is cleared only once, before start, so rows written by one test, such as
 * saved comments, circulations, transfers and reminders, stay for the tests that run after it.
 * Each test opens one dialog or a chain of dialogs, usually first acting on it wrongly to get a
 * tip or an error, then correctly. It then checks both the printed lines and the rows left in the
 * store.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Task center forms (message center shell and dialogs) driven on the launcher's console. */
class TaskCenterDialogsConsoleTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterAll
    static void stop() throws Exception {
        launcher.stop();
    }

    /**
     * Returns only this call's lines, because ViewOut is cleared first.
     */
    private static List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void submitRemarkDialogRequiresARemarkThenReturnsIt() throws Exception {
        // The first OK is pressed with the remark still empty and gets the tip; the remark is set
        // after that, and the second OK returns it.
        List<String> lines = run("open wf_submitremarkdialog remarkRequired=true\nclick btnok\n"
            + "set textarea_remark {\"zh_CN\":\"Please_recheck\"}\nclick btnok");
        // With remarkRequired=true the dialog hides btnlaststep.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [btnlaststep]")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("showTipNotification 请填写反馈意见")), lines.toString());
        // The count 14/2000 comes from "Please_recheck": 6 letters, then the underscore, then 7
        // letters make 14 characters, against a limit of 2000.
        assertTrue(lines.stream().anyMatch(l -> l.contains("label_charcount {\"text\":\"14/2000\"}")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("Please_recheck")), lines.toString());
        // The dialog must close itself after returning the remark, as the last output line.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }

    @Test
    void participantQueryListsTheUsersRowsNewestFirst() throws Exception {
        // Keeps only the grid row lines, dropping all other output.
        List<String> rows = run("open wf_participantquery\nlist\nclose").stream()
            .filter(l -> l.contains("] row ")).collect(Collectors.toList());
        assertEquals(2, rows.size(), rows.toString());
        // Newest first means task 100000700002's row comes before 100000700001's.
        assertTrue(rows.get(0).contains("\"taskid\":100000700002") && rows.get(1).contains("\"taskid\":100000700001"), rows.toString());
    }

    @Test
    void transferRecordsShowTheTasksTransfersOrATip() throws Exception {
        // Task 100000700003 has a transfer to show as a card. Task 100000700001, opened second,
        // gets the tip instead.
        List<String> lines = run("open wf_viewtransferrecord taskId=\"100000700003\" userId=\"1001\"\nclose\n"
            + "open wf_viewtransferrecord taskId=\"100000700001\" userId=\"1001\"");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue transferor Team Lead 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue message Please cover while I am away 0")), lines.toString());
        // The tip must be the last line, so it belongs to the second open.
        assertTrue(lines.get(lines.size() - 1).contains("showTipNotification 该转交任务可能已经被撤回"), lines.toString());
    }

    @Test
    void ownCommonCommentsAreListedInOrderAndSavedWithTheNewOne() throws Exception {
        // addNew=true opens the dialog with an extra row, and "set name ... 2" fills row 2, the
        // third row, after user 1001's two existing approve comments.
        List<String> lines = run("open wf_usercommonapprocomm auditType=approve addNew=true\n"
            + "set name {\"zh_CN\":\"Checked_against_budget\"} 2\nclick btnok");
        // Row 0 shows user 1001's first approve comment, and that same text is what the OK click
        // returns.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue name {\"zh_CN\":\"Approved, please proceed\"} 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("returnDataToParent {\"zh_CN\":\"Approved, please proceed\"}")), lines.toString());
        // Reads back every saved comment of user 1001 with decision type approve, in the order the
        // store returns them.
        List<String> saved = MemoryStore.find("wf_usapprovalcomm", null).stream()
            .filter(r -> r.getLong("createid") == 1001L && "approve".equals(r.getString("decisiontype")))
            .map(r -> r.getLocaleString("name").getLocaleValue()).collect(Collectors.toList());
        // The order must be the two existing comments followed by the new one.
        assertEquals(List.of("Approved, please proceed", "Agreed", "Checked_against_budget"), saved);
        // Exactly one reject comment remains, so saving the approve list leaves rows of other
        // decision types alone.
        assertEquals(1, MemoryStore.find("wf_usapprovalcomm", null).stream()
            .filter(r -> "reject".equals(r.getString("decisiontype"))).count());
    }

    @Test
    void messageCenterShowsTheUsersNavigationAndOpensTheToDoList() throws Exception {
        List<String> lines = run("open wf_msg_center\nclose");
        // Takes the first navigation action line; orElse("") makes the checks below fail when that
        // line is missing.
        String nav = lines.stream().filter(l -> l.contains("addAction SHOW_WFNAVIGATION")).findFirst().orElse("");
        assertTrue(nav.contains("\"number\":\"wf_task\"") && nav.contains("\"number\":\"wf_msg_message\""), lines.toString());
        // The to-do group task must be the selected tab.
        assertTrue(nav.contains("\"selectedTab\":\"task\""), nav);
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_task {\"tabletype\":\"wf_task\"")), lines.toString());
    }

    @Test
    void circulateCoordinateAndTransferDialogsActOnThePickedPeople() throws Exception {
        // Chains four dialogs. Circulation is confirmed first with nobody picked and then with
        // 1002 and 1003. Coordination is tried with 1001, then with 1002 and a message. Task
        // 100000700002 is transferred to 1002 with a suggestion. The transfer record is then
        // viewed as 1002.
        List<String> lines = run("open wf_taskcirculation taskid=100000700001\nclick btnok\nset circulationperson [1002,1003]\nclick btnok\n"
            + "open wf_taskcoordinate taskid=100000700001\nset coordinater [1001]\nclick btnok\nset coordinater [1002]\n"
            + "set taskcoordinate_msg Please_check_the_figures\nclick btnok\n"
            + "open wf_transfertohandletask taskIds=[100000700002]\nset transferto 1002\nset suggestion Please_take_over\nclick confirmbtn\n"
            + "open wf_viewtransferrecord taskId=\"100000700002\" userId=\"1002\"");
        // The "pick people" tip comes from the first OK in circulation, pressed before anyone was
        // picked.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请选择人员。")), lines.toString());
        // The circulation dialog returns 2, one for each picked person.
        assertTrue(lines.stream().anyMatch(l -> l.contains("[wf_taskcirculation-") && l.endsWith("returnDataToParent 2")), lines.toString());
        // 1001 shows as Administrator and is refused as a coordinator because the tip names
        // Administrator as a participant of the task.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showErrorNotification “Administrator”为任务参与人，不能邀请“协办”。")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent {\"is_taskcoordinate\":false")), lines.toString());
        // successCount is matched as the string "1", whereas the reminder's count below is matched
        // as a number.
        assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent {") && l.contains("\"successCount\":\"1\"")), lines.toString());
        // Two circulation rows, one each for 1002 and 1003.
        assertEquals(2, MemoryStore.find("wf_circulation", null).size());
        // The first saved coordinate record must belong to 1002, not to the refused 1001.
        assertEquals(1002L, MemoryStore.find("wf_coordinaterecord", null).get(0).getLong("userid"));
        // The transfer changes task 100000700002's assignee to 1002.
        assertEquals(1002L, MemoryStore.findById("wf_task", 100000700002L).getLong("assigneeid"));
        // The transfer's record names both.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue transferor Administrator 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue transferee Team Lead 0")), lines.toString());
    }

    @Test
    void reminderDialogRemindsTheHandlersOfOneOrManyProcesses() throws Exception {
        // The first dialog covers one execution named with allUserName and is confirmed without
        // typing a message. The second covers two executions and is confirmed with Please_hurry.
        List<String> lines = run("open wf_taskreminder executionId=100000900001 allUserName=Administrator,\nclick btnok\n"
            + "open wf_taskreminder executionIds=[100000900001,100000900003]\nset reminder_msg Please_hurry\nclick btnok");
        // With nothing typed, reminder_msg is filled with the dialog's default text, and that text
        // is what the first reminder row stores.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue reminder_msg {\"zh_CN\":\"您好，事情紧急，请尽快处理，谢谢。\"}")), lines.toString());
        // The single-process dialog reports the reminded handler by the name it was given in
        // allUserName.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showMessage 已催办：Administrator")), lines.toString());
        // sucessCount 2 is one count for each execution id in executionIds.
        assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"sucessCount\":2")), lines.toString());
        List<String> messages = MemoryStore.find("wf_reminder", null).stream()
            .map(r -> r.getLocaleString("message").getLocaleValue()).collect(Collectors.toList());
        // Three reminder rows in this order: the default message first, then Please_hurry once for
        // each of the two executions.
        assertEquals(List.of("您好，事情紧急，请尽快处理，谢谢。", "Please_hurry", "Please_hurry"), messages);
    }

    @Test
    void commonCommentPickersReturnTheClickedComment() throws Exception {
        // The comment tips dialog is opened from the approval page, row 1 is clicked, and the two
        // close commands close the tips dialog and then the approval page.
        List<String> lines = run("open wf_approvalpage_bac taskId=100000700001\nopen wf_approvalcommenttips auditType=approve\n"
            + "row approve_entryentity 1\nclose\nclose");
        // Row 0 of the approve grid is "Approved, please proceed", which leaves "Agreed" at row 1
        // for the click.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue approve_name Approved, please proceed 0")), lines.toString());
        // The return is matched on the tips dialog's own line prefix, not the approval page's.
        assertTrue(lines.stream().anyMatch(l -> l.contains("[wf_approvalcommenttips-") && l.endsWith("returnDataToParent Agreed")), lines.toString());
        // The mobile picker is a separate run; clicking row 0 there returns the first comment.
        List<String> mobile = run("open wf_mob_commonauditcomment processDefinitionId=\"100000950001\" processInstanceId=\"100000900002\" "
            + "taskdefinitionkey=AuditTask1 auditType=approve auditNumber=Consent\nrow entryentity 0");
        assertTrue(mobile.stream().anyMatch(l -> l.endsWith("returnDataToParent Approved, please proceed")), mobile.toString());
    }
}
