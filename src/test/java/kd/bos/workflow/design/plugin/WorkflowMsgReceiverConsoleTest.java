/*
 * Drives the message receivers dialog, opened on node audit with one person row. Add, edit and
 * delete each work on the participant grid. OK returns JSON whose receivers field holds the rows.
 * The returned helper cuts that JSON out of the console output.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The message receivers dialog: receivers picked in the participant assistant become rows; OK hands them back. */
class WorkflowMsgReceiverConsoleTest {

    private static final String OPEN = "open wf_nodemes_receiver itemId=audit data='[{\"type\":\"person\",\"value\":\"3001\",\"showtext\":\"Zhang\"}]'";

    @Test
    void addedReceiverIsReturnedOnOk() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click add_participant",
            "callback add_participant {\"type\":\"role\",\"value\":\"4001\"}", "click btnok"));
        // The participant assistant is opened as a message-receiver picker, flagged with
        // isMessageReceive "true".
        assertTrue(text.contains("\"isMessageReceive\":\"true\"} callback=add_participant"), text);
        // The added role becomes row 1, after the initial person row, and its prefix column shows
        // the role label.
        assertTrue(text.contains("setValue participant_sv_prefix 工作流角色： 1"), text);
        String receivers = returned(text);
        assertTrue(receivers.contains("\"value\":\"3001\"") && receivers.contains("\"value\":\"4001\"") && text.endsWith("close"), text);
    }

    @Test
    void editReplacesTheRowAndDeleteRemovesIt() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "row participant_entity 0", "click edit_participant",
            "callback edit_participant {\"type\":\"person\",\"value\":\"3002\"}", "click btnok"));
        // Edit passes the current row index to the assistant, so its answer replaces row 0 instead
        // of adding a row.
        assertTrue(text.contains("\"rowIndex\":0}") && text.contains("callback=edit_participant"), text);
        assertTrue(returned(text).contains("\"value\":\"3002\"") && !returned(text).contains("3001"), text);

        text = ConsoleRun.text(ConsoleRun.run(OPEN, "row participant_entity 0", "click del_participant", "click btnok"));
        // Deleting the only row hides the grid, and OK then returns an empty array.
        assertTrue(text.contains("deleteEntryRow participant_entity 0\nsetVisible false [participant_entity]"), text);
        assertTrue(returned(text).equals("[]"), text);
    }

    /** The receivers the dialog handed back. */
    private static String returned(String text) {
        // Cuts from the first "returnDataToParent " marker. It skips the marker's 19 characters
        // and parses up to the next newline, then reads receivers as a string. This needs a line,
        // such as close, after the returned data; otherwise indexOf gives -1 and substring throws.
        String line = text.substring(text.indexOf("returnDataToParent "));
        return com.alibaba.fastjson.JSON.parseObject(line.substring(19, line.indexOf('\n'))).getString("receivers");
    }
}
