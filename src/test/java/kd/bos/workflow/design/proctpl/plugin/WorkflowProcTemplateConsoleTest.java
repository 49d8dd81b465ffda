/*
 * Opens a blank process template in ADDNEW status straight through the console and saves it with
 * nothing filled in. Opening fills the defaults (process type and number). The save then stops on
 * the empty required fields, and the assertions check both the defaults and the refusal.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.base.BaseShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** A new process template gets its type and number by default, and save names every missing field. */
class WorkflowProcTemplateConsoleTest {

    @Test
    void fillsDefaultsAndRefusesToSaveWithMissingFields() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The form is opened from a show parameter so it can start in ADDNEW status.
            BaseShowParameter p = new BaseShowParameter();
            p.setFormId("wf_proctemplate");
            p.setBillStatus(BillOperationStatus.ADDNEW);
            // Opens the form from its loaded metadata and the parameter; the third argument is
            // passed as null.
            launcher.getConsole().open(FormMeta.load("wf_proctemplate"), p, null);
            launcher.getConsole().run(new BufferedReader(new StringReader("op save\n")));
            List<String> lines = ViewOut.lines();
            // AuditFlow is the default process type of a new template.
            assertTrue(has(lines, "] setValue processtype AuditFlow"), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("] setValue number WF_PROCTEMPLATE-")), lines.toString());
            // A single tip lists all five empty required fields in a fixed order: bill, name,
            // identification, category and org.
            assertTrue(has(lines, "] showTipNotification “单据”、“模板名称”、“模板标识”、“所属分类”、“所属组织”不能为空，请按要求填写。"), lines.toString());
            // The refused save is reported as a cancelled save operation.
            assertTrue(has(lines, "] operationCancelled save"), lines.toString());
        } finally {
            launcher.stop();
        }
    }

    /**
     * Each output line starts with a bracketed form tag, so matching on the line's ending skips
     * that tag.
     */
    private static boolean has(List<String> lines, String end) {
        return lines.stream().anyMatch(l -> l.endsWith(end));
    }
}
