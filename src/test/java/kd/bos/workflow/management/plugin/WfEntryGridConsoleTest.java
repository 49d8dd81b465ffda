/*
 * Builds a bill with two expense entry rows, each holding one attachment record, stores it, and
 * opens the entry grid host on that entry. Clicking the attachment column at grid row 1 must open
 * the mobile attachment upload form for the second entry row only. It must pass that row's
 * attachment id, its row id as billPkId, and the field key.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Clicking an attachment of an entry row opens the mobile attachment page on that row's files. */
class WfEntryGridConsoleTest {

    @Test
    void opensTheAttachmentsOfTheClickedRow() throws Exception {
        // Declares expenseentry as an entry of er_attbill so the host can resolve the entry key.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
            JSON.parseObject("{\"id\":\"er_attbill\",\"entries\":[\"expenseentry\"]}")));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // Row ids are 8101001 and 8101002, with attachments att-1 and att-2, so the clicked row
        // index can be matched to exactly one of them.
        for (long rowId = 1; rowId <= 2; rowId++) {
            MulBasedataDynamicObjectCollection files = new MulBasedataDynamicObjectCollection();
            DynamicObject file = MemoryStore.newRow("bos_attachment");
            file.set("fbasedataid_id", "att-" + rowId);
            files.add(file);
            DynamicObject row = MemoryStore.newRow("expenseentry");
            row.set("id", 8101000L + rowId);
            row.set("invoices", files);
            rows.add(row);
        }
        DynamicObject bill = MemoryStore.newRow("er_attbill");
        bill.set("id", "8101");
        bill.set("expenseentry", rows);
        MemoryStore.save("er_attbill", bill);

        // The click payload names column invoices and r 1; the assertions expect the second row,
        // so r counts from zero.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_entrygrid_host billtype=er_attbill entrykey=expenseentry billid='8101'",
            "invoke entryentity attachmentClick {\"c\":\"invoices\",\"r\":1}"));
        assertTrue(text.contains("showForm bos_mobtb_attfield_upload"), text);
        // Only att-2 and 8101002 must appear, so none of the first row's data is passed.
        assertTrue(text.contains("\"attIds\":[\"att-2\"]") && text.contains("\"billPkId\":\"8101002\"") && text.contains("\"attKey\":\"invoices\""), text);
    }
}
