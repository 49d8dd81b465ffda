/*
 * Seeds bill entity 9121 and mobile summary form 9122, then in one script opens the config from
 * its list and tries to configure fields before and after choosing the bill. It also opens the
 * template chooser and answers both dialogs through callbacks.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The bill-summary config asks for a bill before fields, takes the configured fields, and a mobile template sets the scene and resets them. */
class WfBillSummaryMobCfgConsoleTest {

    /**
     * Saves one row built from JSON into the named entity.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void configuresFieldsAndTemplate() throws Exception {
        row("bos_entityobject", "{\"id\":9121,\"number\":\"er_9121\"}");
        // The template callback later names this form by its number.
        row("bos_formmeta", "{\"id\":9122,\"number\":\"wf_mbs_9122\",\"inheritpath\":\"/Y1MTDFYI0H0\"}");

        // configfield is clicked before and after billtype is set; only the second click opens the
        // field picker.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_mbillsummary_cfg_list", "open wf_mbillsummary_cfg", "item configfield",
            "set billtype 9121", "item configfield", "click summarytpl",
            "callback configfieldcallback [{\"fieldkey\":\"billno\",\"fieldname\":\"Bill_No\",\"showcontent\":\"No\",\"showcontent_mul\":{\"zh_CN\":\"No\"}}]",
            "callback choosebillsummary {\"formnumber\":\"wf_mbs_9122\",\"formname\":\"Mobile\"}"));
        // The first click, with no bill chosen, only shows a message asking for the bill.
        assertTrue(text.contains("showMessage 请先选择“单据”。"), text);
        assertTrue(text.contains("showForm wf_configfield {\"billtype\":") && text.contains("callback=configfieldcallback"), text);
        assertTrue(text.contains("showForm wf_choosebillsummary {} callback=choosebillsummary"), text);
        // The configured field lands in entry row 0 with its multilingual content.
        assertTrue(text.contains("setValue fieldkey billno 0") && text.contains("setValue showcontent_mul {\"zh_CN\":\"No\"} 0"), text);
        // Choosing the mobile template sets the scene, changes which controls are visible and
        // clears the entry rows, and this is the last output.
        assertTrue(text.endsWith("setValue scene mobileSummary\nsetVisible false [addnewentry,tipspanel]\n"
            + "setVisible true [flex_defaultrows,configfield,baritem_refresh_fieldname]\ndeleteEntryData entryentity"), text);
    }
}
