/*
 * Checks that picking a class for a plugin extension row opens the interface picker for classes
 * only and copies the picked class into the row. One ConsoleRun script loads the extension,
 * selects row 0 and clicks pluginvalue. It then replays the picker's externalInterface callback
 * with a different class. The assertions check the picker's show parameters and the last two
 * output lines.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Picking the class of a node template's plugin extension: the interface picker offers classes only, the picked class fills the row. */
class NodeTemplatePluginPickConsoleTest {

    /**
     * This single-row extension is what makes row 0 of pluginexpendentryentity exist for the row
     * command.
     */
    private static final String EXPEND = "{\"plugins\":{\"executionListeners\":[{\"pluginNumber\":\"P1\",\"pluginName\":{\"zh_CN\":\"Notify\"},"
        + "\"pluginScene\":\"runtime\",\"event\":\"start\",\"implementationtype\":\"class\","
        + "\"pluginTypeAndValue\":\"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.demo.NotifyPlugin\\\"}\",\"plugindeScription\":{\"zh_CN\":\"Sends a notice\"}}]}}";

    @Test
    void pickedClassFillsTheRow() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_nodetemplatepluginexpend",
            "custom expendInitialize expendInitialize " + EXPEND, "row pluginexpendentryentity 0", "click pluginvalue",
            "callback externalInterface \"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.demo.AuditPlugin\\\"}\"");
        String text = ConsoleRun.text(lines);
        // The picker must open with types "class" only, an empty entityId and value, and hidden
        // parameter config. Its callback id, externalInterface, must match the id used by the
        // callback command.
        assertTrue(text.contains("showForm wf_external_interface {\"showButtonPanel\":true,\"entityId\":\"\",\"data\":{\"value\":\"\"},"
            + "\"types\":\"class\",\"hideParameterConfig\":true} callback=externalInterface"), text);
        // endsWith requires these two setValue lines to be the last output, with the value set
        // before the type.
        assertTrue(text.endsWith("setValue pluginvalue kd.demo.AuditPlugin\nsetValue plugintype class"), text);
    }
}
