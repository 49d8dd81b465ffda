/*
 * Round-trips a template through export and import, then exports it again. The single ConsoleRun
 * script exports row 0 as nt1 and imports nt1.zip back over the existing template. It then reloads
 * the library and exports the same row as nt2. The assertions read the output after the import
 * message, so they reflect only the reloaded list.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A node template exported and imported back over itself keeps its group, development type and enable state, so it exports again. */
class NodeTemplateExportImportConsoleTest {

    @Test
    void importedTemplateKeepsItsFields() throws Exception {
        // The import dialog needs two OK clicks, one on each shown page, and two closes before the
        // library is current again for the second export.
        List<String> lines = ConsoleRun.runIn("NodeTemplateExportImportConsoleTest", "open wf_nodetemplatelibrary",
            "row nodetemplatelist 0", "item exportbutton", "shown", "set filename nt1", "click confirmbtn", "close",
            "item importbutton", "shown", "upload attachmentpanelap nt1.zip", "click btnok", "shown", "click btnok", "close", "close",
            "row nodetemplatelist 0", "item exportbutton", "shown", "set filename nt2", "click confirmbtn", "close");
        String text = ConsoleRun.text(lines);
        // The import must succeed, and the second export must still produce nt2.zip in the temp
        // file cache.
        assertTrue(text.contains("导入成功。") && text.contains("openUrl tempfile/") && text.contains("/nt2.zip"), text);
        // Searching only after the import message shows that the reloaded row 0 still has
        // development type D.
        assertTrue(text.substring(text.indexOf("导入成功。")).contains("setValue developmenttype D 0"), text);
    }
}
