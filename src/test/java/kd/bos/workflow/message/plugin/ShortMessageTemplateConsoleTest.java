/*
 * Stores template 701 whose data holds the provider mappings and an empty variable list, then
 * opens it. The template's content is set, parseexpression extracts its ${...} names, and save
 * writes both tables back into data. The checks cover the mapping row restored on opening, one
 * variable row per name in content order, and a saved data that holds both the new variable and
 * the old mapping.
 */
package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The SMS template: stored mappings come back, ${...} variables are parsed from the content, save keeps both tables. */
class ShortMessageTemplateConsoleTest {

    @Test
    void parsesVariablesAndSavesTheTables() throws Exception {
        // Data is an array whose element 0 holds the mapping rows and element 1 the variable rows,
        // each as a JSON string.
        JSONArray data = new JSONArray();
        data.add(JSON.parseObject("{\"mapping\":\"[{\\\"smsprovider\\\":\\\"aliyun\\\",\\\"smstplcode\\\":\\\"SMS_1\\\"}]\"}"));
        data.add(JSON.parseObject("{\"variable\":\"[]\"}"));
        MemoryStore.save("msg_smstpl", MemoryStore.fromJson("msg_smstpl", JSON.parseObject(
            "{\"id\":701,\"number\":\"sms_a\",\"name\":\"Notice\",\"desc\":\"Hi\"}")));
        // Data is set on the stored row after saving, as a JSON string.
        MemoryStore.findById("msg_smstpl", 701L).set("data", data.toJSONString());

        // The content holds two variables, user and code1, for the parser to find.
        String text = ConsoleRun.text(ConsoleRun.run("open msg_smstpl pkId=701", "set desc Hi${user},code${code1}",
            "op parseexpression", "op save"));
        // The stored mapping fills row 0 of the mapping table: provider aliyun in entryfield1,
        // code SMS_1 in entryfield2.
        assertTrue(text.contains("setValue entryfield1 aliyun 0\nsetValue entryfield2 SMS_1 0"), text);
        // Variables fill entryfield4 in the order they appear: user in row 0, code1 in row 1.
        assertTrue(text.contains("setValue entryfield4 user 0\nsetValue entryfield4 code1 1"), text);
        String saved = MemoryStore.findById("msg_smstpl", 701L).getString("data");
        // The saved data must hold both tables, shown by the new variable code1 and the kept code
        // SMS_1.
        assertTrue(saved.contains("code1") && saved.contains("SMS_1"), saved);
    }
}
