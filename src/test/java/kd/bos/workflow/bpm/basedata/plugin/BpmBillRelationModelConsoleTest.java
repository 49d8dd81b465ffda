/*
 * Seeds one relation type whose modelformid names bpm_correlationtype and two bill entities with
 * ids 11 and 12. It then scripts the bpm_billrelationmodel form through the console and checks the
 * recorded view output. The script picks the relation type, saves with a bad number and empty
 * fields, and clicks the parameter field before and after choosing both bills. It ends by
 * answering the parameter dialog through a callback. ViewOut is cleared before the run so only
 * this script's output is checked.
 */
package kd.bos.workflow.bpm.basedata.plugin;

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

/** Edits a bill-relation configuration: relation type, save checks, parameter dialog and its answer. */
class BpmBillRelationModelConsoleTest {

    @Test
    void checksTheConfigurationAndEditsItsParameters() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("bpm_billrelationtype").clear();
        MemoryStore.table("bos_entityobject").clear();
        // This relation type's modelformid is the form the later showForm line is expected to
        // open.
        MemoryStore.save("bpm_billrelationtype", row("bpm_billrelationtype", 1L, "correlation", "modelformid", "bpm_correlationtype"));
        MemoryStore.save("bos_entityobject", row("bos_entityobject", 11L, "er_tripreqbill", "name", "trip"));
        MemoryStore.save("bos_entityobject", row("bos_entityobject", 12L, "er_tripreimbursebill", "name", "reimburse"));
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The number 1abc starts with a digit and name and srcbill are still empty, so the one
            // save is expected to report all three in a single tip and be cancelled. The first
            // paramjson click, before any bill is set, gets the choose-bills tip. The second,
            // after ids 11 and 12, is expected to open the dialog with the bills' numbers instead
            // of their ids.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open bpm_billrelationmodel",
                "set relationtypeid 1",
                "set number 1abc",
                "op save",
                "click paramjson",
                "set srcbill 11",
                "set targetbill 12",
                "click paramjson",
                "callback paramjson {\"srcfield\":\"id\",\"targetfield\":\"billno\"}",
                "quit"))));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            assertTrue(text.contains("setValue relationtype correlation"), text);
            assertTrue(text.contains("setVisible true [paramjson]"), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("showTipNotification") && l.contains("必须以字母开头")
                && l.contains("“名称”不能为空") && l.contains("“源单”不能为空")), text);
            assertTrue(text.contains("operationCancelled save"), text);
            assertTrue(text.contains("showTipNotification 请选择源单和目标单。"), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm bpm_correlationtype")
                && l.contains("\"srcbill\":\"er_tripreqbill\"") && l.contains("\"targetbill\":\"er_tripreimbursebill\"")), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue paramjson") && l.contains("billno")), text);
        } finally {
            launcher.stop();
        }
    }

    /**
     * Builds a store row with id, number and one caller-chosen field; it serves both for the
     * relation type's modelformid and for each bill's name.
     */
    private static DynamicObject row(String entity, long id, String number, String field, String value) {
        DynamicObject row = MemoryStore.newRow(entity);
        row.set("id", id);
        row.set("number", number);
        row.set(field, value);
        return row;
    }
}
