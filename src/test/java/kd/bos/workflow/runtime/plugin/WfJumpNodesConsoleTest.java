/*
 * Checks the jump dialogs wf_skipnode and wf_skipnode_api for an execution standing at node
 * audit1. The execution row points at a process definition and a scheme, each holding its own
 * model JSON. One console script covers the permission check, the list of target nodes, the
 * no-row-selected tip and the returned choice; a second script checks the api dialog.
 */
package kd.bos.workflow.runtime.plugin;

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

/** Jump dialogs: current node and the nodes of the process model one may jump to, then the chosen node back to the caller. */
class WfJumpNodesConsoleTest {

    /**
     * Four shapes: a start event, two audit tasks and an end event. The start event must not be
     * offered as a target, while audit2 and end fill rows 0 and 1.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartNoneEvent\"},\"properties\":{\"name\":\"Start\"}},"
        + "{\"resourceId\":\"audit1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\",\"number\":\"N1\"}},"
        + "{\"resourceId\":\"audit2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\",\"number\":\"N2\"}},"
        + "{\"resourceId\":\"end\",\"stencil\":{\"id\":\"EndNoneEvent\"},\"properties\":{\"name\":\"End\"}}]}";

    @Test
    void choosesJumpNodeFromModel() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_execution").clear();
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.table("wf_processdynamicconfig").clear();
        DynamicObject execution = MemoryStore.newRow("wf_execution");
        execution.set("id", 501L);
        execution.set("processinstanceid", 501L);
        execution.set("processdefinitionid", 61L);
        execution.set("schemeid", 71L);
        execution.set("activityid", "audit1");
        execution.set("activityname", "Manager");
        MemoryStore.save("wf_execution", execution);
        DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
        definition.set("id", 61L);
        definition.set("modeljson", MODEL);
        MemoryStore.save("wf_processdefinition", definition);
        DynamicObject scheme = MemoryStore.newRow("wf_processdynamicconfig");
        scheme.set("id", 71L);
        // The scheme differs only in this name, so "Finance (scheme)" in the output shows the api
        // dialog read the scheme's model, and "Finance" shows wf_skipnode read the definition's.
        scheme.set("modeljson", MODEL.replace("Finance", "Finance (scheme)"));
        MemoryStore.save("wf_processdynamicconfig", scheme);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // With permission=wfexecution the first open checks the jump right and refuses. The
            // second open, without it, clicks OK with no row chosen and gets the select-data tip,
            // then picks row 1 (end), enters a reason and returns.
            run(launcher, "open wf_skipnode executionId=501 permission=wfexecution\nclick btnok\nclose\n"
                + "open wf_skipnode executionId=501\nclick btnok\ninvoke entryentity selectRows 1\n"
                + "set reason {\"zh_CN\":\"redo\"}\nclick btnok\n");
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            assertTrue(text.contains("showTipNotification 您没有流程的“跳转”权限。"), text);
            assertTrue(text.contains("setValue srcnodeid audit1") && text.contains("setValue nodename Finance 0")
                && text.contains("setValue nodeid end 1") && !text.contains("nodeid start"), text);
            assertTrue(text.contains("showTipNotification 请选择要执行的数据。"), text);
            // The returned JSON holds the target's name and id, the reason as entered, and srcId,
            // the current node.
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent {\"name\":\"End\",\"reason\":{\"zh_CN\":\"redo\"},\"id\":\"end\",\"srcId\":\"audit1\"}"), text);

            ViewOut.clear();
            // The api dialog returns no reason; picking row 0 gives audit2, named from the scheme.
            run(launcher, "open wf_skipnode_api executionId=501\ninvoke entryentity selectRows 0\nclick btnok\nquit\n");
            lines = ViewOut.lines();
            text = String.join("\n", lines);
            assertTrue(text.contains("setValue nodename Finance (scheme) 0"), text);
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent {\"name\":\"Finance (scheme)\",\"id\":\"audit2\",\"srcId\":\"audit1\"}"), text);
        } finally {
            launcher.stop();
        }
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }
}
