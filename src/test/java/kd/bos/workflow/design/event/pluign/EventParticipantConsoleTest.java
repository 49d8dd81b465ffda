package kd.bos.workflow.design.event.pluign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Receivers of an automatic message: persons picked in the participant page are shown by name, and OK returns them as JSON and text. */
class EventParticipantConsoleTest {

    @Test
    void picksPersonsAndReturnsThemToTheMessage() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            user(11L, "Zhang");
            user(12L, "Li");
            ViewOut.clear();
            FormShowParameter p = new FormShowParameter();
            p.setParentFormId("evt_automsg");
            launcher.getConsole().open(FormMeta.load("evt_participantplugin"), p, null);
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "click fromf7\ncallback fromf7closecallback {\"type\":\"person\",\"value\":\"11,12\",\"valueshowtext\":\"Zhang，Li\"}\nclick btnok\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showForm wf_participant_assist ") && l.contains("bos_usertreelistf7_part")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue fromf7 Zhang，Li")), lines.toString());
            String returned = lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
            assertTrue(returned.contains("\"receivervalue\":\"[{") && returned.contains("\\\"value\\\":\\\"11,12\\\"")
                && returned.contains("\"receiver\":\"人员：Zhang，Li\""), lines.toString());
        } finally {
            MemoryStore.table("bos_user").clear();
            launcher.stop();
        }
    }

    private static void user(Long id, String name) {
        DynamicObject row = MemoryStore.newRow("bos_user");
        row.set("id", id);
        row.set("name", new LocaleString(name));
        MemoryStore.save("bos_user", row);
    }
}
