package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A new SMS template: a number taken in the common template table (wf_comtable) is refused, a free one is stored. */
class SmsTemplateSaveConsoleTest {

    @Test
    void refusesATakenNumberAndStoresANewOne() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("SmsTemplateSaveConsoleTest", "open msg_smstpl", "set number T17", "op save",
            "set number T18", "set name {\"zh_CN\":\"Remind\"}", "set desc \"Due\"", "op newentry1", "set entryfield1 \"sms\" 0",
            "set entryfield2 \"code1\" 0", "op save"));
        assertTrue(text.contains("showTipNotification “短信模板编码”已存在。\noperationCancelled save"), text);
        assertEquals(1, MemoryStore.find("msg_smstpl", new QFilter[] {new QFilter("number", "=", "T18")}).size(), text);
    }
}
