/*
 * Builds a view whose parent is a separate tab view, both on the cooperation definition form, and
 * calls the utility that opens a custom report relation. The detail form must open in the parent
 * view with the record id. The child view's page cache must map that id to the shown page's id as
 * JSON.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** Opening a custom report relation detail: shown in the tab page, its page id cached under the record id. */
class WfCustomReportRelationOpenConsoleTest {

    @Test
    void opensDetailInTabViewAndCachesItsPage() {
        ConsoleFormView tab = new ConsoleFormView(FormMeta.load("wf_cooperationdef"), new FormShowParameter(), null);
        // The third argument makes tab the parent of view, and the utility must show the detail
        // there rather than in view.
        ConsoleFormView view = new ConsoleFormView(FormMeta.load("wf_cooperationdef"), new FormShowParameter(), tab);
        Map<String, Object> params = new HashMap<>();
        params.put("id", 42L);
        params.put("pageType", "pageTypeInfo");
        // Clears the shared output buffer so that only lines printed by this call are searched.
        ViewOut.clear();
        WfCustomReportRelationUtil.openCustomReport(params, view, view.getPageCache());
        assertTrue(ConsoleRun.has(ViewOut.lines(), "[" + tab.getPageId() + "] showForm wf_customreportrelation {\"id\":42}"), ViewOut.lines().toString());
        // The first form the tab shows is the detail, and its page id is the value that must be
        // cached under key 42.
        String shownPageId = tab.getShownForms().get(0).getPageId();
        assertEquals("{\"42\":\"" + shownPageId + "\"}", view.getPageCache().get("customreport_ids"));
    }
}
