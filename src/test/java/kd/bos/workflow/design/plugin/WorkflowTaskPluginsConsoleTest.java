/*
 * Opens the node plugin panel of the audit task beside a DesignerConsole designer. It answers the
 * plugin dialog it shows through the plugin callback, then reads the audit cell's listener lists
 * from the designer graph. An added entry plugin must appear as a start execution listener. An
 * edited run plugin must replace the existing task listener in its row rather than sit beside it.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The node's plugin panel opened beside the designer: an entry plugin added and a run plugin edited land in the node's listeners. */
class WorkflowTaskPluginsConsoleTest {

    private static final String OPEN =
        "open wf_task_plugins itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    /**
     * Reads the audit cell from the designer control in the panel's parent view, so the assertions
     * see what the panel wrote into the graph.
     */
    private static Map<String, Object> audit(DesignerConsole designer) {
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        return control.getGraphModel().getCellProperties("audit");
    }

    @Test
    void addedEntryPluginBecomesAStartListener() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(OPEN, "click addentryplugin");
            // Adding an entry plugin opens wf_taskplugin with type start and callback key plugin,
            // the key the next command answers.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskplugin") && l.contains("\"type\":\"start\"")
                && l.endsWith("callback=plugin")), lines.toString());
            // extItf is a JSON string holding the implementation type and class name. The panel
            // has to parse it to fill the row and the listener.
            lines = designer.run("callback plugin {\"type\":\"start\",\"extItf\":\"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.my.EntryPlugin\\\"}\","
                + "\"operation\":\"normal\"}");
            // Row 0 of the entry list shows the implementation type class.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue entry_implementationtype class 0")), lines.toString());
            String listeners = JSON.toJSONString(audit(designer).get("executionListeners"));
            assertTrue(listeners.contains("\"event\":\"start\"") && listeners.contains("kd.my.EntryPlugin"), listeners);
        }
    }

    @Test
    void editedRunPluginReplacesTheTaskListener() throws Exception {
        // The audit node starts with one task listener, t1, on complete with class kd.my.Old, so
        // editing row 0 has something to replace.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace(
            "'name':'Manager'", "'name':'Manager','taskListeners':[{'id':'t1','event':'complete','operation':'complete','implementationtype':'class',"
                + "'implementation':'{\\'type\\':\\'class\\',\\'value\\':\\'kd.my.Old\\'}'}]"))) {
            // Row 0 of the run list is selected before the modify button. The dialog must then
            // open with rowIndex 0 and the current kd.my.Old implementation.
            List<String> lines = designer.run(OPEN, "row run 0", "click modifyrunplugin");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskplugin") && l.contains("\"rowIndex\":0") && l.contains("kd.my.Old")
                && l.endsWith("callback=plugin")), lines.toString());
            designer.run("callback plugin {\"type\":\"run\",\"rowIndex\":\"0\",\"extItf\":\"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.my.New\\\"}\","
                + "\"operation\":\"complete\"}");
            String listeners = JSON.toJSONString(audit(designer).get("taskListeners"));
            // After the callback, kd.my.Old must be gone from taskListeners, which shows that row
            // 0 was overwritten rather than a listener added.
            assertTrue(listeners.contains("kd.my.New") && !listeners.contains("kd.my.Old"), listeners);
        }
    }
}
