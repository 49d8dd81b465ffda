/*
 * Opens the language dialog twice: OK with nothing checked shows an error and returns nothing,
 * while OK with Chinese and English checked returns both and closes.
 */
package kd.bos.workflow.management.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The language dialog of the bill summary: OK needs a language and returns the checked ones. */
class WfBillSummaryCfgLangConsoleTest {

    @Test
    void returnsTheCheckedLanguages() throws Exception {
        // ConsoleRun.run returns the output lines, which has checks one by one.
        List<String> lines = ConsoleRun.run("open wf_billsummary_lang", "click btnok");
        assertTrue(has(lines, "showErrorNotification"), lines.toString());
        assertFalse(has(lines, "returnDataToParent"), lines.toString());

        lines = ConsoleRun.run("open wf_billsummary_lang", "set cbx_fld_zh_cn true", "set cbx_fld_en_us true",
            "click btnok");
        // The selection comes back as one comma-separated string with en_US before zh_CN, even
        // though zh_CN was checked first.
        assertTrue(has(lines, "returnDataToParent {\"selectedLanguages\":\"en_US,zh_CN\"}"), lines.toString());
        // The close is the last output line of the dialog.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
