/*
 * Drives the share-config form through the stub launcher's console and checks only what ViewOut
 * recorded. A perm_grant row for user 1001 on wf_processinfo is seeded before the form opens. The
 * console then opens the form, sets a share row and clicks confirm. Next the test marks a selected
 * row on the embedded list view, which it finds through the page cache's "pageId", and clicks
 * confirm again. Each assertion searches the recorded lines for a substring, so the order of
 * output is not checked. The finally block clears the grant table and stops the launcher even when
 * an assertion fails.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** Sharing a node's settings to other processes: its shared properties are listed beside the embedded process list; forcing a signature ticks allowing it; processes must be picked. */
class WorkflowShareProceessConfigConsoleTest {

    @Test
    void listsSharedPropertiesLinksTicksAndAsksForProcesses() throws Exception {
        // The port is set to "0" before start(); binding to port 0 normally asks the system for
        // any free port, so parallel or repeated runs don't collide.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
                "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_processinfo\",\"permitem\":\"1CWJCD1V3PLN\"}")));
            // Clearing ViewOut first means the lines read at 38 hold only output from this test's
            // commands.
            ViewOut.clear();
            // The first btnconfirm runs while nothing is chosen in the embedded list, and that is
            // what must yield the tip notification asserted at 42.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_shareprocessconfig modelType=WorkflowModel stencilType=AuditTask "
                + "procDefId=92 cellProperties={\"name\":\"Approve\",\"entityId\":\"er_bill\"}\nset share true 2\nclick btnconfirm\n")));
            ConsoleFormView view = launcher.getConsole().current();
            // The user ticks a process in the embedded list.
            view.getView(view.getPageCache().get("pageId")).getFormShowParameter().setCustomParam("selectedRows", "7");
            // The second confirm runs after selectedRows was set to "7", so it must get past the
            // selection check and reach the confirm dialog asserted last.
            launcher.getConsole().run(new BufferedReader(new StringReader("click btnconfirm\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("] open bos_listf7 ")), lines.toString());
            // Both setValue lines are matched with endsWith, so the row index at the end must be
            // exact: forceSignature on property row 2 and share on row 1.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue property forceSignature 2")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue share true 1")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showTipNotification 请选择要批量设置的流程或方案。")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showConfirm 设置的属性将应用到所选流程的节点中")), lines.toString());
        } finally {
            // Clearing the grant table in finally stops the seeded row from reaching later tests
            // that share the static MemoryStore.
            MemoryStore.table("perm_grant").clear();
            launcher.stop();
        }
    }
}
