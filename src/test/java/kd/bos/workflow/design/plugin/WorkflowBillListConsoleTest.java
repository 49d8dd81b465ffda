/*
 * Drives the bill picker wf_bill_list directly on a Launcher console, with no designer. It opens
 * the picker, clicks confirm before anything is chosen, and then feeds the embedded list's
 * callback. ViewOut is cleared first, so only these three commands' output lines are checked.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ViewOut;

/** The entity picker embeds the entity list in its panel, asks for a choice on OK without one, and hands on what the list returns. */
class WorkflowBillListConsoleTest {

    @Test
    void embedsTheEntityListAndForwardsItsChoice() {
        Launcher launcher = new Launcher();
        ViewOut.clear();
        // The confirm click comes before any choice, so the picker prompts for one. The callback
        // on the bills key then plays the embedded list returning a choice.
        for (String line : new String[] {"open wf_bill_list", "click confirm", "callback bills {\"id\":\"er_expense\",\"number\":\"er_expense\"}"}) {
            launcher.getConsole().execute(line);
        }
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showForm wf_list {} callback=bills")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("open wf_list {}")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请按要求选择“实体单据”。")), lines.toString());
        // The returned JSON is matched exactly, so the key order, number before id, is part of the
        // expectation.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("returnDataToParent {\"number\":\"er_expense\",\"id\":\"er_expense\"}")), lines.toString());
    }
}
