/*
 * New templates are saved on the SMS template page, and the page's number check is tested. Inside
 * the SmsTemplateSaveConsoleTest run the number T17 is already taken, so its save is cancelled,
 * while T18 with a name, content and one mapping row is stored once. The second test saves T19 and
 * reopens it. It saves again, leaves a change unsaved, lists the templates and then tries T19 on a
 * new template. It checks that the row is stored once, that the list shows the saved values, and
 * that the number is refused.
 */
package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A new SMS template: a number taken in the common template table (wf_comtable, where templates are kept) is refused, a free one is stored. */
class SmsTemplateSaveConsoleTest {

    @Test
    void refusesATakenNumberAndStoresANewOne() throws Exception {
        // T17 is taken in this run's data, so only the second save, with T18, one mapping row of
        // provider sms and code code1, may succeed.
        String text = ConsoleRun.text(ConsoleRun.runIn("SmsTemplateSaveConsoleTest", "open msg_smstpl", "set number T17", "op save",
            "set number T18", "set name {\"zh_CN\":\"Remind\"}", "set desc \"Due\"", "op newentry1", "set entryfield1 \"sms\" 0",
            "set entryfield2 \"code1\" 0", "op save"));
        // The tip about an existing code comes with the save operation being cancelled.
        assertTrue(text.contains("showTipNotification “短信模板编码”已存在。\noperationCancelled save"), text);
        // One stored T18 shows the free number was saved exactly once.
        assertEquals(1, MemoryStore.find("msg_smstpl", new QFilter[] {new QFilter("number", "=", "T18")}).size(), text);
    }

    /**
     * A stored template opened again saves as it was (its mapping rows once, kept in its data); an unsaved change stays on
     * the page, not in the list; a new template may not take its number.
     */
    @Test
    void savesAStoredTemplateAgain() throws Exception {
        // Matches the template numbered T19, the one the steps create and reopen.
        QFilter[] t19 = {new QFilter("number", "=", "T19")};
        // Step one creates T19, step two reopens it by the id found then, saves, and changes desc
        // without saving; step three lists and tries T19 on a new page.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open msg_smstpl", "set number T19", "set name {\"zh_CN\":\"Remind\"}",
            "set desc \"Due\"", "op newentry1", "set entryfield1 \"sms\" 0", "set entryfield2 \"code1\" 0", "op save", "close"),
            () -> "open msg_smstpl pkId=" + MemoryStore.find("msg_smstpl", t19).get(0).getPkValue() + "\nop save\nset desc \"Overdue\"\nclose",
            () -> "open msg_smstpl_list\nlist\nopen msg_smstpl\nset number T19\nop save"));
        // Reopening restores the mapping rows and the type; Overdue is only the unsaved edit, and
        // no fill-in error appears on the re-save.
        assertTrue(text.contains("batchCreateNewEntryRow entryentity2 0\nsetValue type \"1\"\nsetValue desc Overdue") && !text.contains("请按要求填写"), text);
        // The list shows the desc Due that was saved, not the unsaved Overdue.
        assertTrue(text.contains("\"number\":\"T19\",\"name\":\"Remind\",\"desc\":\"Due\""), text);
        // The new page's T19 is refused as existing and its save is cancelled.
        assertTrue(text.endsWith("setValue number T19\nshowTipNotification “短信模板编码”已存在。\noperationCancelled save"), text);
        // One T19 row shows that neither the re-save nor the refused save added another.
        assertEquals(1, MemoryStore.find("msg_smstpl", t19).size(), text);
    }
}
