/*
 * Opens the business-flow start-condition dialog for process 61 through the launcher and console.
 * It checks that stored start items and an event item are shown, and that allowing one bill to
 * start clears the other. Confirm is refused while the scheme's modify date differs from the one
 * seen at open, and a second confirm closes the dialog and saves. The launcher stays up across the
 * three console runs, so the same open dialog receives every command. It is stopped in finally.
 */
package kd.bos.workflow.bpm.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** Start-condition dialog of a business flow: stored start items shown, one bill allowed to start, saved unless the scheme changed meanwhile. */
class BizFlowProcessStartupConditionConsoleTest {

    @Test
    void savesStartItems() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_bpmstartupitem").clear();
        MemoryStore.table("wf_processdynamicconfig").clear();
        // The first item allows start and the second does not. The set command below flips this,
        // which shows the dialog keeps at most one bill allowed.
        item("er_dailyreimbursebill", true);
        item("er_tripreimbursebill", false);
        // An event start item has no entity number; it must survive the save unchanged as the
        // third row.
        DynamicObject event = MemoryStore.newRow("wf_bpmstartupitem");
        event.set("procdefid", 61L);
        event.set("starttype", "event");
        event.set("eventname", "Bill changed");
        event.set("eventnumber", "evt_billchange");
        MemoryStore.save("wf_bpmstartupitem", event);
        DynamicObject scheme = MemoryStore.newRow("wf_processdynamicconfig");
        scheme.set("id", 71L);
        scheme.set("processdefinitionid", 61L);
        scheme.set("isdefault", true);
        scheme.set("modifydate", new java.util.Date(1000L));
        // Modify date 1000 ms is the value present when the dialog opens; the confirms below are
        // judged against it.
        MemoryStore.save("wf_processdynamicconfig", scheme);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            run(launcher, "open bpm_startupcondition procDefId=61\nset allowstart true 1\n");
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("setValue entitynumber er_tripreimbursebill 1") && text.contains("setValue eventname Bill changed"), text);
            // Setting row 1 to true is expected to push row 0 to false in the same step.
            assertTrue(text.contains("setValue allowstart false 0"), text);
            // Moving the date to 2000 ms makes the first confirm see a changed scheme. The tip
            // must be the very first output line, before any save.
            scheme.set("modifydate", new java.util.Date(2000L));
            ViewOut.clear();
            run(launcher, "click confirm\n");
            assertTrue(ViewOut.lines().get(0).endsWith("showTipNotification 动态配置方案已被修改，请重新设置“流程启动条件”。"), ViewOut.lines().toString());
            // Restoring 1000 ms lets the next confirm pass the check. The dialog then closes, as
            // the last output line ending in "] close" shows.
            scheme.set("modifydate", new java.util.Date(1000L));
            ViewOut.clear();
            run(launcher, "click confirm\nquit\n");
            List<String> lines = ViewOut.lines();
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            List<DynamicObject> items = MemoryStore.table("wf_bpmstartupitem");
            // Three rows remain: row 0 now false, row 1 true, and the event row in third place, so
            // the save changed the flags without adding or dropping items.
            assertEquals(3, items.size());
            assertEquals(false, items.get(0).get("allowstart"));
            assertEquals(true, items.get(1).get("allowstart"));
            assertEquals("evt_billchange", items.get(2).get("eventnumber"));
        } finally {
            launcher.stop();
        }
    }

    private static void item(String entity, boolean allowStart) {
        DynamicObject row = MemoryStore.newRow("wf_bpmstartupitem");
        row.set("procdefid", 61L);
        row.set("entitynumber", entity);
        row.set("entityname", entity);
        row.set("allowstart", allowStart);
        MemoryStore.save("wf_bpmstartupitem", row);
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }
}
