/*
 * Opens the export file name dialog with a model key, which becomes the default name. A name
 * containing "*" is refused with an error. A name of Chinese characters, digits and parentheses is
 * returned to the parent, and the dialog then closes.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The export file name dialog: a name with other characters is refused, a valid one goes back to the list. */
class WorkflowModifyExportFilenameConsoleTest {

    @Test
    void returnsOnlyAValidFileName() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_modifyexportfilename key=Proc_leave", "set filename a*b",
            "click confirmbtn", "set filename 请假流程(1)", "click confirmbtn");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("setValue filename Proc_leave"), text);
        assertTrue(text.contains("showErrorNotification “文件名称”应使用字母、中文、数字、下划线、括号或横线的组合方式。"), text);
        // The accepted name goes back unchanged and the dialog closes right after.
        assertTrue(text.contains("returnDataToParent 请假流程(1)\nclose"), text);
    }
}
