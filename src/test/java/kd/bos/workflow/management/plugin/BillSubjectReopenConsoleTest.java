/*
 * Runs two console steps in sequence. The first inserts a subject for the expense claim bill
 * through the list and its settings form. The second is built only after the first has run, so it
 * can select that saved row's generated id and reopen it. The reopened form must show the bill's
 * name and the stored subject. It then saves a new subject, and the list shows both values.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** On data/: a bill subject saved from the list reopens with its bill's name, so it saves again; the list shows the bill and subject. */
class BillSubjectReopenConsoleTest {

    @Test
    void theSavedSubjectReopensAndSavesAgain() throws Exception {
        // The second step is a supplier, so its store query runs after the first step's save.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_billsubjectmodel", "item btninsert", "shown",
            "set entrabill er_dailyreimbursebill", "set billsubject {\"zh_CN\":\"Claim\"}", "click btnok", "close"),
            () -> "select " + MemoryStore.find("wf_billsubjectmodel", new QFilter[] {new QFilter("entrabillid", "=", "er_dailyreimbursebill")}).get(0).getPkValue()
                + "\nitem btnupdate\nshown\nset billsubject {\"zh_CN\":\"Claim2\"}\nclick btnok\nclose\nlist"));
        // The name must be set before the subject on reopen, and the list row must pair the bill
        // name with the updated subject "Claim2".
        assertTrue(!text.contains("error ") && text.contains("setValue entrabillname Expense claim\nsetValue billsubject {\"zh_CN\":\"Claim\"}")
            && text.contains("\"billname\":\"Expense claim\",\"subjectshowname\":\"Claim2\"}"), text);
    }
}
