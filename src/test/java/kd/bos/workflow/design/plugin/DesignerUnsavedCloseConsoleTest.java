/*
 * After auto layout marks the diagram changed, closing must raise a confirm with callback
 * data_changed and must not close. Answering Yes to that callback must then close the page.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Closing the designer with unsaved changes asks first; the close goes through once the user says Yes. */
class DesignerUnsavedCloseConsoleTest {

    @Test
    void closeWithUnsavedChangesAsksBeforeClosing() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run("item autolayout");
            List<String> asked = designer.run("close");
            assertTrue(asked.stream().anyMatch(l -> l.contains("showConfirm 数据已经改变，退出后将不保存修改，是否继续？")
                && l.contains("callback=data_changed")), asked.toString());
            // The leading space limits the match to a close action, not to any line whose last
            // word happens to end in close.
            assertTrue(asked.stream().noneMatch(l -> l.endsWith(" close")), asked.toString());
            List<String> closed = designer.run("confirm data_changed Yes");
            assertTrue(closed.stream().anyMatch(l -> l.endsWith("close")), closed.toString());
        }
    }
}
