/*
 * Runs the subject list's delete button twice against row 1151. Without the delete permission row,
 * the button stops on a permission tip. Once the permission row is stored, the button followed by
 * the delete operation removes the row. The after-each step drops both the permission row and the
 * subject row, so the grant does not leak into other tests.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Deleting the selected bill workflow subject: its delete permission is required, then the delete operation removes it. */
class BillSubjectModelDeleteConsoleTest {

    @AfterEach
    void dropRows() {
        // The permission row is deleted by item alone, so the grant cannot leak into other tests
        // sharing the store.
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("permitem", "=", "4715e1f1000000ac")});
        MemoryStore.delete("wf_billsubjectmodel", new QFilter[] {new QFilter("id", "=", 1151L)});
    }

    @Test
    void deletesTheSelectedSubject() throws Exception {
        MemoryStore.save("wf_billsubjectmodel", MemoryStore.fromJson("wf_billsubjectmodel", JSON.parseObject(
            "{\"id\":1151,\"entrabill\":\"er_1151\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_billsubjectmodel selectedRows=1151", "item btndelete"));
        // At this point no permission row exists, so the button ends on the permission tip instead
        // of calling the operation.
        assertTrue(text.endsWith("showTipNotification 您没有“单据流程属性设置”的“删除”权限。"), text);

        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission", JSON.parseObject(
            "{\"user\":\"1001\",\"permitem\":\"4715e1f1000000ac\",\"entity\":\"wf_billsubjectmodel\"}")));
        // The button only triggers invokeOperation delete; the separate "op delete" step is what
        // removes the row.
        text = ConsoleRun.text(ConsoleRun.run("open wf_billsubjectmodel selectedRows=1151", "item btndelete", "op delete"));
        assertTrue(text.contains("invokeOperation delete"), text);
        assertNull(MemoryStore.findById("wf_billsubjectmodel", 1151L), text);
    }
}
