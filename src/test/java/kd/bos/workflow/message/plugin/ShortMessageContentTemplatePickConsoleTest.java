/*
 * Seeds SMS template 9951, then opens the SMS content page, clicks the template field and selects
 * that template in the list. When the list closes, the page takes the template's number and
 * content from the picked template. It fills the variable rows from the variable list stored in
 * element 1 of the template's data. The template is deleted after each test.
 */
package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The SMS content page: the template picked in the template list fills the template number, the content and its variables. */
class ShortMessageContentTemplatePickConsoleTest {

    /**
     * Removing template 9951 keeps it out of later template lists.
     */
    @AfterEach
    void dropTemplate() {
        MemoryStore.delete("msg_smstpl", new QFilter[] {new QFilter("id", "=", 9951L)});
    }

    @Test
    void thePickedTemplateFillsThePage() throws Exception {
        // The data array's element 1 carries, as a nested JSON string, the variable list with name
        // name and description Name; element 0 is empty.
        MemoryStore.save("msg_smstpl", MemoryStore.fromJson("msg_smstpl", JSON.parseObject("{\"id\":9951,\"number\":\"SMS09\",\"desc\":\"Hi_${name}\","
            + "\"data\":\"[{},{\\\"variable\\\":\\\"[{\\\\\\\"smstplvariablename\\\\\\\":\\\\\\\"name\\\\\\\",\\\\\\\"smstplvariabledesc\\\\\\\":\\\\\\\"Name\\\\\\\"}]\\\"}]\"}")));
        // Selecting 9951 and closing the list is what sends the pick back to the page.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_smscontent entityNumber=er_tripbill", "click smstpl", "shown", "select 9951", "close"));
        // The number and content are set right after the list closes.
        assertTrue(text.contains("close\nsetValue smstpl SMS09\nsetValue msgcontent Hi_${name}\n"), text);
        // The single variable fills row 0 with its name and description.
        assertTrue(text.contains("setValue smstplvariablename name 0\nsetValue smstplvariabledesc Name 0"), text);
    }
}
