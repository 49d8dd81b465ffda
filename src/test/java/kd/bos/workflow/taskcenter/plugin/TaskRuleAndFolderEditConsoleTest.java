/*
 * One launcher serves both tests: run clears the view output and feeds the commands, and rule
 * returns the single auto-rule row that matches one field. The rule editor is first confirmed with
 * only a condition, which is refused, then given a transfer operation and confirmed again. The
 * folder editor is first confirmed without a condition, which is refused, then saved with a leave
 * bill condition. The store is cleared only before start and at stop, so rows from one test remain
 * while the other runs.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The task center's auto-rule editor and custom folder editor, their conditions given as the client's control state. */
class TaskRuleAndFolderEditConsoleTest {
    /**
     * One condition in the form the client's condition control sends; the folder test derives its
     * leave condition from it.
     */
    private static final String CLAIMS = "[{\"fieldName\":\"task.entityNumber\",\"compareType\":\"=\",\"value\":\"er_dailyreimbursebill\"}]";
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
        MemoryStore.clear();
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

    /**
     * Fails unless exactly one rule matches, so a duplicate save or a missing one is caught here.
     */
    private static DynamicObject rule(String field, Object value) {
        List<DynamicObject> rows = MemoryStore.find("wf_taskattributerule", new QFilter[] {new QFilter(field, "=", value)});
        assertEquals(1, rows.size(), rows.toString());
        return rows.get(0);
    }

    @Test
    void ruleEditorNeedsConditionAndOperationThenSavesTheRule() throws Exception {
        // The first btnexit is pressed with only the condition set; the operation, a transfer to
        // 1002 with an empty message, is added before the second press.
        List<String> lines = run("open wf_taskattributerule_cfg\nset rulename {\"zh_CN\":\"Transfer_claims\"}\nstate condition " + CLAIMS
            + "\nclick btnexit\nstate operation [{\"fieldName\":\"Transfer\",\"value\":{\"Transfer\":[{\"value\":\"1002\"}],\"transferMsg\":\"\"}}]"
            + "\nclick btnexit");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请按要求填写“条件”和“操作”。")), lines.toString());
        // The second press returns ok to the parent.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("returnDataToParent ok")), lines.toString());
        // The saved rule is found by its expression text, the condition written as
        // "task.entityNumber = er_dailyreimbursebill", and must belong to user 1001 with
        // activitstate enable.
        DynamicObject rule = rule("expression", "task.entityNumber = er_dailyreimbursebill");
        assertEquals(1001L, rule.getLong("userid"));
        assertEquals("enable", rule.getString("activitstate"));
    }

    @Test
    void folderEditorNeedsAConditionThenSavesTheFolderWithItsRule() throws Exception {
        // Replacing er_daily with hr_leave turns CLAIMS into a condition on hr_leavebill, and the
        // first confirm comes before any condition is set.
        List<String> lines = run("open wf_taskfolderedit\nset foldername {\"zh_CN\":\"Claims\"}\nclick confirm\nstate condition " + CLAIMS.replace("er_daily", "hr_leave")
            + "\nclick confirm");
        // The condition control offers each field's compare types by id and name, "is empty" without a value.
        assertTrue(lines.stream().anyMatch(l -> l.contains("invokeControlMethod condition setFilterColumns")
            && l.contains("\"id\":\"==\",\"inputCtlType\":0,\"multi\":false,\"name\":{\"zh_CN\":\"等于\"},\"needInput\":true")
            && l.contains("\"id\":\"empty\",\"inputCtlType\":0,\"multi\":false,\"name\":{\"zh_CN\":\"为空\"},\"needInput\":false")), lines.toString());
        // The refusal tip comes from the first confirm, pressed without a condition.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请按要求填写“条件项”。")), lines.toString());
        // The success notice must be the last line, from the second confirm.
        assertTrue(lines.get(lines.size() - 1).endsWith("showSuccessNotification 保存成功。"), lines.toString());
        List<DynamicObject> folders = MemoryStore.find("wf_tasknavigation", new QFilter[] {new QFilter("type", "=", "folder")});
        assertEquals(1, folders.size(), folders.toString());
        assertEquals("Claims", folders.get(0).get("name").toString());
        // The folder's taskcenterruleid is looked up as a rule id, and that rule must have type
        // folder.
        assertEquals("folder", rule("id", folders.get(0).get("taskcenterruleid")).getString("type"));
    }
}
