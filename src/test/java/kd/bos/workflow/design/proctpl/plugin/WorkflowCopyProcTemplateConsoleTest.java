/*
 * Opens the copy form by its plugin class name for a stored template and checks what it prefills.
 * The launcher is started with a stored template 7; after ViewOut is cleared, a single open
 * command runs. The finally block removes the row and stops the launcher, even when an assertion
 * fails.
 */
package kd.bos.workflow.design.proctpl.plugin;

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

/** Copying a process template: the copy form starts from the source template with a fresh number. */
class WorkflowCopyProcTemplateConsoleTest {

    @Test
    void prefillsTheCopyWithANewNumber() throws Exception {
        // Sets the HTTP port setting to "0" before the launcher starts.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Source template 7 has number TPL-LEAVE, categoryid 3 and orgid 100.
            MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate", JSONObject.parseObject(
                "{\"id\":7,\"number\":\"TPL-LEAVE\",\"name\":\"Leave\",\"entity\":\"er_leavebill\",\"categoryid\":3,"
                    + "\"orgid\":100,\"processtype\":\"AuditFlow\",\"bizapp\":\"wf\"}")));
            ViewOut.clear();
            // The form is opened by its plugin's class name, and id=7 names the source template.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open kd.bos.workflow.design.proctpl.plugin.WorkflowCopyProcTemplatePlugin id=7\n")));
            List<String> lines = ViewOut.lines();
            // The copy form hides its save button.
            assertTrue(has(lines, "] setVisible false [buttonsave]"), lines.toString());
            // Bill, category and parent are disabled in a single call, so they cannot be changed
            // on the copy.
            assertTrue(has(lines, "] setEnable false [entity,category,parent]"), lines.toString());
            // copyfrom records the source template's id.
            assertTrue(has(lines, "] setValue copyfrom 7"), lines.toString());
            assertTrue(has(lines, "] setValue name Leave"), lines.toString());
            assertTrue(has(lines, "] setValue category 3"), lines.toString());
            // The number is a new WF_PROCTEMPLATE- value rather than the source's TPL-LEAVE.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] setValue number WF_PROCTEMPLATE-")), lines.toString());
        } finally {
            MemoryStore.table("wf_proctemplate").clear();
            launcher.stop();
        }
    }

    /**
     * Each output line starts with a bracketed form tag, so matching on the line's ending skips
     * that tag.
     */
    private static boolean has(List<String> lines, String end) {
        return lines.stream().anyMatch(l -> l.endsWith(end));
    }
}
