/*
 * Stores one template of type 1 and one of type 2, opens the SMS template list, and checks that
 * only the type 1 row is listed.
 */
package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The SMS template list shows only the templates of type 1. */
class ShortMessageTemplateListConsoleTest {

    @Test
    void listsOnlySmsTemplates() throws Exception {
        // Type 1 is the SMS type the list keeps; template 712 has type 2 and must be left out.
        MemoryStore.save("msg_smstpl", MemoryStore.fromJson("msg_smstpl", JSON.parseObject("{\"id\":711,\"number\":\"sms_x\",\"type\":\"1\"}")));
        MemoryStore.save("msg_smstpl", MemoryStore.fromJson("msg_smstpl", JSON.parseObject("{\"id\":712,\"number\":\"mail_x\",\"type\":\"2\"}")));
        // The list command renders the list's rows as text.
        String text = ConsoleRun.text(ConsoleRun.run("open msg_smstpl_list", "list"));
        assertTrue(text.contains("\"number\":\"sms_x\""), text);
        assertTrue(!text.contains("mail_x"), text);
    }
}
