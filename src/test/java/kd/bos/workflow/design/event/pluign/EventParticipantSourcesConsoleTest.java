/*
 * Opens the participant page directly, with a FormShowParameter whose parent is evt_automsg and
 * whose entityNumber is er_expense. It then executes console commands one at a time without
 * starting the launcher. run gathers every ViewOut line, and returned picks out the line sent back
 * to the parent. One test goes through the expression page and one through the plugin-class page.
 */
package kd.bos.workflow.design.event.pluign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ViewOut;

/** Receivers of an automatic message from a bill field (the expression page) or from a plugin class, returned to the message. */
class EventParticipantSourcesConsoleTest {

    private static List<String> run(String... commands) {
        Launcher launcher = new Launcher();
        FormShowParameter p = new FormShowParameter();
        p.setParentFormId("evt_automsg");
        p.setCustomParam("entityNumber", "er_expense");
        // The clear comes before open, so the open's own output is kept while output from earlier
        // tests is dropped.
        ViewOut.clear();
        launcher.getConsole().open(FormMeta.load("evt_participantplugin"), p, null);
        for (String c : commands) {
            // Each command is executed on its own, so the output of a click comes before the
            // output of the callback that follows it.
            launcher.getConsole().execute(c);
        }
        return ViewOut.lines();
    }

    private static String returned(List<String> lines) {
        // It returns the first returnDataToParent line, or "" when there is none, so the callers'
        // contains checks fail instead of throwing.
        return lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
    }

    @Test
    void billFieldFromTheExpressionPageIsReturned() {
        // The prop value is itself a JSON string, so it is escaped twice; it carries the
        // expression applier.id and the display name Applier.
        List<String> lines = run("click fromentity",
            "callback fromentityclosecallback {\"prop\":\"{\\\"expression\\\":\\\"applier.id\\\",\\\"fullName\\\":\\\"Applier\\\"}\"}",
            "click btnok");
        // The expression page must receive er_expense from the custom param, and its showForm line
        // must end with the fromentityclosecallback callback name.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_valueexpression") && l.contains("\"entityNumber\":\"er_expense\"")
            && l.endsWith("callback=fromentityclosecallback")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue fromentity Applier")), lines.toString());
        String returned = returned(lines);
        // The receiver value in the returned data is nested JSON again, so type entity and value
        // applier.id appear with escaped quotes.
        assertTrue(returned.contains("\\\"type\\\":\\\"entity\\\"") && returned.contains("\\\"value\\\":\\\"applier.id\\\""), lines.toString());
    }

    @Test
    void pluginClassIsReturned() {
        // The class button opens evt_pluginconfig, and its callback supplies the class name that
        // must come back with type Plugin.
        List<String> lines = run("click class", "callback configPluginCloseCallBack {\"class\":\"com.acme.Receivers\"}", "click btnok");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm evt_pluginconfig") && l.endsWith("callback=configPluginCloseCallBack")),
            lines.toString());
        String returned = returned(lines);
        assertTrue(returned.contains("\\\"type\\\":\\\"Plugin\\\"") && returned.contains("com.acme.Receivers"), lines.toString());
    }
}
