/*
 * Opens the participant page under evt_automsg for er_dailyreimbursebill and clicks fromf7. It
 * then answers that picker's close callback with two person ids and their display text, and
 * presses OK. The checks cover the assist form that opened, the text shown in fromf7 and the
 * payload returned to the parent.
 */
package kd.bos.workflow.design.event.pluign;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Receivers of an automatic message: data/'s persons picked in the participant page are shown by name, and OK returns them as JSON and text. */
class EventParticipantConsoleTest {

    @Test
    void picksPersonsAndReturnsThemToTheMessage() throws Exception {
        // The callback command supplies the picker's result directly: type person, ids "1002,1004"
        // and the names joined by a full-width comma.
        List<String> lines = ConsoleRun.run("open evt_participantplugin parentFormId=evt_automsg entityNumber=er_dailyreimbursebill",
            "click fromf7", "callback fromf7closecallback {\"type\":\"person\",\"value\":\"1002,1004\",\"valueshowtext\":\"Team Lead，Deputy Lead\"}",
            "click btnok");
        assertTrue(lines.stream().anyMatch(l -> l.contains("] showForm wf_participant_assist ") && l.contains("bos_usertreelistf7_part")), lines.toString());
        assertTrue(has(lines, "] setValue fromf7 Team Lead，Deputy Lead"), lines.toString());
        // orElse("") makes a missing returnDataToParent line fail the contains checks below
        // instead of throwing.
        String returned = lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
        // receivervalue is itself a JSON string holding an array, so its inner quotes show up as
        // \" in the line; receiver is the type label followed by the names.
        assertTrue(returned.contains("\"receivervalue\":\"[{") && returned.contains("\\\"value\\\":\\\"1002,1004\\\"")
            && returned.contains("\"receiver\":\"人员：Team Lead，Deputy Lead\""), lines.toString());
    }
}
