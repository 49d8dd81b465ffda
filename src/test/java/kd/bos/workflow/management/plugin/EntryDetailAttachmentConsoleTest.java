/*
 * Opens the mobile entry view for one bill of the data set named after this class, with one
 * configured remark column. The test then clicks the attachment cell for c "invoices" and r 0 and
 * expects the upload form with the row's stored attachment id.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The mobile entry view opens the attachments a stored entry row holds. */
class EntryDetailAttachmentConsoleTest {

    @Test
    void opensTheRowsAttachments() throws Exception {
        // The configfields list describes a single non-editable, non-head remark column in the
        // expenseentry entry.
        String text = ConsoleRun.text(ConsoleRun.runIn("EntryDetailAttachmentConsoleTest",
            "open wf_showentrydetail billtype=er_attbill17 entrykey=expenseentry billid='18001' disvisblenumber=[] configfields=[{\"fieldkey\":\"remark\",\"fieldid\":\"remark\",\"isheadfield\":false,\"entrylocation\":\"expenseentry\",\"entrylocationname\":{\"zh_CN\":\"Expenses\"},\"fieldname\":{\"zh_CN\":\"Remark\"},\"fontsize\":0,\"editable\":false}]",
            "invoke mobileentryentity attachmentClick {\"c\":\"invoices\",\"r\":0}"));
        // attIds must hold exactly att-18003, which is read from the stored row.
        assertTrue(text.contains("showForm bos_mobtb_attfield_upload") && text.contains("\"attIds\":[\"att-18003\"]"), text);
    }
}
