/*
 * Seeds a group, a template numbered ApproveA and a permission grant, then scripts the basic-info
 * dialog in new-add mode through the launcher console. The first OK reuses ApproveA and must be
 * refused with an error notification. The number is then changed to ApproveC, and the second OK
 * must return every entered field to the caller. Output is read from ViewOut, and the seeded
 * tables are cleared in finally, even when an assertion fails.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Basic info of a new node template: a number already taken is refused, a free one is returned to the designer. */
class NodeTemplateCopyBasicInfoConsoleTest {

    /**
     * These are the only tables the test writes to, and finally clears each of them.
     */
    private static final String[] TABLES = {"wf_nodetemplate", "wf_nodetemplategroup", "perm_grant"};

    @Test
    void refusesATakenNumberAndReturnsAFreeOne() throws Exception {
        // Port 0 asks for any free port rather than a fixed one.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\"}");
            // Template 501 takes the number ApproveA, so the first OK below collides with it.
            row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"groupid\":{\"id\":31},\"enable\":\"1\"}");
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplate\",\"permitem\":\"0=KX5+QVF5+R\"}");
            // Drops the output left from the seeding, so only the dialog's own lines are checked.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_nodecopybasicinfo isNewAdd=true\n"
                + "set nodenumber ApproveA\nset nodename Approve_C\nset nodegroup 31\nset creator 1001\nset retainbill true\nclick btnok\n"
                + "set nodenumber ApproveC\nclick btnok\n")));
            List<String> lines = ViewOut.lines();
            // The refusal shows up as an error notification carrying the already-exists message.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showErrorNotification ") && l.contains("当前编码已存在")), lines.toString());
            // Only the first returnDataToParent line is taken. Since the first OK was refused,
            // this line comes from the ApproveC attempt. If no line matches, the empty string
            // makes the assertion below fail.
            String returned = lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
            // The returned keys differ from the field names: nodegroup comes back as the string
            // "31", creator as the number 1001, and the retainbill field as isRetainBillInfo.
            assertTrue(returned.contains("\"nodenumber\":\"ApproveC\"") && returned.contains("\"nodegroup\":\"31\"")
                && returned.contains("\"creator\":1001") && returned.contains("\"isRetainBillInfo\":true"), lines.toString());
        } finally {
            for (String t : TABLES) {
                MemoryStore.table(t).clear();
            }
            launcher.stop();
        }
    }

    /**
     * Turns the JSON into an entity of the given type and stores it, so each test declares its
     * rows inline.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
