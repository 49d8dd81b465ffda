/*
 * Tests the participant wizard's plugin type. The test seeds two participant types, picks the
 * "other" entry, moves on to the embedded interface editor and types a class there. It then
 * confirms the participant returned on OK. The table is emptied after each test.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The participant wizard's "plugin" type: the class typed in the embedded interface editor is returned as the participant. */
class ParticipantPluginHandlerConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_participantmodelconfig").clear();
    }

    @Test
    void returnsThePluginClassTypedInTheEditor() throws Exception {
        // The type field decides the list each row appears in: normal goes to one entry list and
        // other to other_entryentity, where the plugin type is row 0.
        row("{\"id\":1,\"number\":\"person\",\"name\":\"Person\",\"type\":\"normal\",\"wf_seq\":1}");
        row("{\"id\":2,\"number\":\"plugin\",\"name\":\"Plugin\",\"type\":\"other\",\"wf_seq\":2}");
        // The steps run in this order: a first next, a row pick on the type page, a second next
        // that opens the plugin page, then field sets in the nested wf_external_interface editor.
        List<String> lines = ConsoleRun.run("open wf_participant_assist_new context={}", "click btnnext", "in wf_part_type_new row other_entryentity 0",
            "click btnnext", "in wf_external_interface set typefield class", "in wf_external_interface set pluginfield com.acme.CalcUsers",
            "click btnok");
        String text = ConsoleRun.text(lines);
        // The plugin page must open titled, allowing both class and script types.
        assertTrue(text.contains("showForm wf_participant_plugin {\"showTitle\":\"true\",\"types\":\"class,script\""), text);
        // The show text is the bare class name, while the value holds the type and class as a JSON
        // string.
        assertTrue(text.contains("returnDataToParent {\"valueshowtext\":\"com.acme.CalcUsers\",\"selectedType\":\"plugin\"")
            && text.contains("\"value\":\"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"com.acme.CalcUsers\\\""), text);
    }

    /**
     * Saves one participant type row built from the JSON text into wf_participantmodelconfig.
     */
    private static void row(String json) {
        MemoryStore.save("wf_participantmodelconfig", MemoryStore.fromJson("wf_participantmodelconfig", JSONObject.parseObject(json)));
    }
}
