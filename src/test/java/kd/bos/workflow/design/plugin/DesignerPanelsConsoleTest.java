/*
 * Runs each test in a console that reads stored data from the DesignerPanelsConsoleTest folder. It
 * first opens the container page and the designer on model 1001, replays loadData, then runs the
 * test's own commands. Panels are opened by form id with itemId, stencil type and designer form
 * id, then edited, closed and opened again. The tests read the output of the reopening to prove
 * the setting was kept, and rows written during a test are wiped before and after it.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The designer's panels opened from the canvas on a stored model (model 1001: start, audit, yzj, end). */
class DesignerPanelsConsoleTest {

    /**
     * Running both before and after each test keeps rows left by a failed test from leaking into
     * the next one.
     */
    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear("DesignerPanelsConsoleTest");
    }

    private static List<String> inDesigner(String... commands) throws Exception {
        // The three setup commands mirror DesignerConsole's constructor, but the model is read
        // from the data folder instead of being seeded here.
        return ConsoleRun.runIn("DesignerPanelsConsoleTest", Stream.concat(Stream.of("open wf_designer_parent_page",
            "open ide_workflowdesigner id='1001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}"), Stream.of(commands)).toArray(String[]::new));
    }

    /** Selecting the process opens its property page in the process panel; selecting it again keeps that page. */
    @Test
    void processChangeOpensItsPanel() throws Exception {
        // The selections run process, then audit, then process again. No failed-switch message may
        // appear, and the process page must be shown just once, so the second selection of the
        // process reuses it.
        String text = ConsoleRun.text(inDesigner("invoke workflowdesigner change ide_workflowdesigner Diagram node_1 {}",
            "invoke workflowdesigner change ide_workflowdesigner AuditTask audit {}",
            "invoke workflowdesigner change ide_workflowdesigner Diagram node_1 {}"));
        assertFalse(text.contains("节点切换失败"), text);
        assertTrue(text.contains("showForm wf_process_propconf {\"itemId\":\"node_1\",\"stencil_type\":\"Diagram\""), text);
        // indexOf equals lastIndexOf when the text occurs exactly once; the assert before this one
        // rules out zero occurrences.
        assertTrue(text.indexOf("showForm wf_process_propconf") == text.lastIndexOf("showForm wf_process_propconf")
            && text.endsWith("showBlock [[{\"block\":false}]]"), text);
    }

    /** An entry plugin added in the node's plugin panel is there again when the panel reopens. */
    @Test
    void entryPluginStaysOnReopen() throws Exception {
        String open = "open wf_task_plugins itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";
        // The callback carries extItf as JSON inside a JSON string, hence the escaped quotes;
        // after close, the same open command reopens the panel.
        List<String> lines = inDesigner(open, "click addentryplugin",
            "callback plugin {\"type\":\"start\",\"extItf\":\"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.my.EntryPlugin\\\"}\",\"operation\":\"normal\"}",
            "close", open);
        // Only the last twelve lines, the reopen's output, are searched, so if reopening prints
        // more lines the entry-row line can fall outside this window.
        String reopened = ConsoleRun.text(lines.subList(lines.size() - 12, lines.size()));
        assertTrue(reopened.contains("batchCreateNewEntryRow entry 1") && reopened.contains("kd.my.EntryPlugin"), ConsoleRun.text(lines));
    }

    /** A freshly drawn co-review node's panel loads with the stencil's sign defaults. */
    @Test
    void yunzhijiaPanelLoadsOnANewNode() throws Exception {
        // The node yzj exists in the stored model; its panel must fill the sign and pass types
        // with the stencil's defaults instead of reporting a load failure.
        String text = ConsoleRun.text(inDesigner("invoke workflowdesigner change ide_workflowdesigner YunzhijiaTask yzj {}"));
        assertFalse(text.contains("配置加载失败"), text);
        assertTrue(text.contains("setValue signtype parallelAudit") && text.contains("setValue passtype passByPercent"), text);
    }

    /** The "assign the next approver" switch set on is on again when the panel reopens. */
    @Test
    void allowNextPersonSwitchStaysOn() throws Exception {
        String open = "open wf_allownextperson itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";
        List<String> lines = inDesigner(open, "set allownextpersonwhenmatch true", "close", open);
        // The second-to-last line must be the reopened panel setting the switch, so one extra line
        // after it would break this index.
        assertTrue(lines.get(lines.size() - 2).endsWith("setValue allownextpersonwhenmatch true"), ConsoleRun.text(lines));
    }

    /** The circulate dialog's OK without a display text keeps the participants, and the control tab reopens on them. */
    @Test
    void circulateSettingReopens() throws Exception {
        String open = "open wf_nodecontrol_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";
        // The dialog is opened and shown, all participants are added, and person 3001 comes back
        // through the callback before OK. The two closes leave the dialog and then the control
        // panel before it is reopened.
        List<String> lines = inDesigner(open, "set circulatewhenmatch true", "click circulate", "shown", "click btn_add_all",
            "callback operation_add {\"type\":\"person\",\"value\":\"3001\",\"valueshowtext\":\"Zhang\"}", "click btnok", "close", "close", open);
        String text = ConsoleRun.text(lines);
        // The returned data has an empty showtext object and a participant list, and no output
        // line may contain an error marker.
        assertTrue(text.contains("returnDataToParent {\"showtext\":{},\"participant\":[{") && !text.contains(" error "), text);
        // Only text after the last open is searched, so Zhang must come from the reopened tab and
        // not the earlier callback.
        assertTrue(text.substring(text.lastIndexOf("open wf_nodecontrol_configure")).contains("\"valueshowtext\":\"Zhang\""), text);
    }
}
