/*
 * Replays an itemClick on the message center's navigation bar and checks that the wf_hitaskinst
 * list is shown and opened. The list receives its table type and the task-center scene, with empty
 * entity and folder.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A click on the message center's navigation bar reaches the page, which opens the list of that item. */
class WFNavigationBarItemClickConsoleTest {

    @Test
    void itemClickOpensTheItemsList() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_msg_center",
            "invoke wfnavigationbarap itemClick {\"number\":\"wf_hitaskinst\",\"name\":\"Handled\",\"parentid\":\"task\"} \"generalItemClick\""));
        assertTrue(text.contains("showForm wf_hitaskinst {\"tabletype\":\"wf_hitaskinst\",\"entityNumber\":\"\",\"scenes\":\"taskcenter\",\"folderId\":\"\"}"), text);
        assertTrue(text.contains("open wf_hitaskinst {\"tabletype\":\"wf_hitaskinst\""), text);
    }
}
