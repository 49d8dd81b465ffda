/*
 * Tests the node toolbox settings page and the designer panel that reads it. The test seeds a
 * group, three templates, a toolbox entry with one saved template and a permission grant. It opens
 * wf_nodeworkboxconfig, writes a new selection into the transfer control by reflection and clicks
 * OK. It then checks three things: the offered list with its preselection, the success return, and
 * the saved entry order. Finally it opens the designer to check that the node panel lists the
 * chosen template under its group. All four seeded tables are emptied in finally.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.TransferContainer;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Reflect;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The designer toolbox: offers the enabled templates by group, preselects the saved ones and saves the new choice in order, which the designer's node panel then offers. */
class NodeToolBoxConfigConsoleTest {

    /**
     * These are the tables this test seeds, and the finally block empties each of them.
     */
    private static final String[] TABLES = {"wf_nodetemplate", "wf_nodetemplategroup", "wf_nodetoolbox", "perm_grant"};

    @Test
    void offersTemplatesAndSavesTheChosenOrder() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Group 31 is the one every template points to through groupid; the transfer list
            // shows it with id group_approve.
            row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\",\"sequence\":1}");
            row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"groupid\":{\"id\":31},\"enable\":\"1\"}");
            // Only template 502 has a stenciltype. 501 and 503 have none, yet 503 ("Diagram") must
            // not be offered.
            row("wf_nodetemplate", "{\"id\":502,\"number\":\"ApproveB\",\"name\":\"Approve B\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31},\"enable\":\"1\"}");
            row("wf_nodetemplate", "{\"id\":503,\"number\":\"Diagram\",\"name\":\"Diagram\",\"groupid\":{\"id\":31},\"enable\":\"1\"}");
            // This existing toolbox entry holds only template 501, and it becomes the preselected
            // ["ApproveA"] in the transfer list.
            row("wf_nodetoolbox", "{\"id\":\"defaultid\",\"nodetemplateentryentity\":[{\"nodetemplate\":{\"id\":501},\"seq\":0}]}");
            // Grants user 1001 a permission item on the wf_nodetemplatelibrary entity.
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"2QY6K1GEB8LR\"}");
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_nodeworkboxconfig\n")));
            TransferContainer box = launcher.getConsole().current().getControl("nodeselection");
            List<Object> chosen = new ArrayList<>();
            // The array order is the order that gets saved: ApproveB and then ApproveA become ids
            // 502 and 501. The selection ids are template numbers, not numeric ids.
            for (String number : new String[] {"ApproveB", "ApproveA"}) {
                chosen.add(Collections.singletonMap("id", number));
            }
            // Writing the control's selectedData field directly makes the btnok handler read this
            // list as the user's choice.
            Reflect.setField(box, "selectedData", chosen);
            launcher.getConsole().run(new BufferedReader(new StringReader("click btnok\n")));

            List<String> lines = ViewOut.lines();
            // All of these must hold on one output line: the group node, ApproveB, no Diagram, and
            // a preselection of exactly ApproveA.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] setTransferListData nodeselection ") && l.contains("\"id\":\"group_approve\"")
                && l.contains("\"id\":\"ApproveB\"") && !l.contains("Diagram") && l.endsWith(" [\"ApproveA\"]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("] returnDataToParent ") && l.contains("success")), lines.toString());
            // The entries are read back from the store by the fixed id defaultid, the same record
            // that was seeded.
            DynamicObjectCollection entry = MemoryStore.findById("wf_nodetoolbox", "defaultid").getDynamicObjectCollection("nodetemplateentryentity");
            List<Object> saved = new ArrayList<>();
            for (DynamicObject e : entry) {
                saved.add(e.get("nodetemplate"));
            }
            // The saved entries follow the chosen order, 502 before 501, and the earlier lone 501
            // entry is not kept as a third row.
            assertEquals(List.of(502L, 501L), saved);

            // The designer's node panel offers the toolbox's templates under their group.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open ide_workflowdesigner model_type=WorkflowModel\n")));
            lines = ViewOut.lines();
            // The flexpanelap3 metadata update must carry both the template name and its group
            // name.
            assertTrue(lines.stream().anyMatch(l -> l.contains("updateControlMetadata flexpanelap3") && l.contains("\"name\":\"Approve B\"")
                && l.contains("\"name\":\"Approval\"")), lines.toString());
        } finally {
            for (String t : TABLES) {
                MemoryStore.table(t).clear();
            }
            launcher.stop();
        }
    }

    /**
     * Builds a row of the given entity from the JSON text and saves it, keeping the seeding above
     * to one line per row.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
