/*
 * Opens the bill workflow subject settings and picks an entity, which fills the entity-name field
 * from the stored entity row. The first OK stops on a tip because the subject is still empty.
 * After a subject is set, the second OK saves a wf_billsubjectmodel row for the entity, returns
 * that row's id to the parent and closes.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A new bill workflow subject: the picked entity names it, a subject is required, and OK saves it and returns its id. */
class BillFlowAttrSettingsConsoleTest {

    @Test
    void savesTheSubjectOfThePickedEntity() throws Exception {
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
            JSON.parseObject("{\"id\":\"er_tripbill\",\"number\":\"er_tripbill\",\"name\":\"Trip bill\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_billflowattrsettings", "set entrabill er_tripbill", "click btnok",
            "set billsubject {\"zh_CN\":\"Trip_of_{$billno$}\"}", "click btnok"));
        // The trailing newline makes the check exact, so a longer value does not match.
        assertTrue(text.contains("setValue entrabillname Trip bill\n"), text);
        assertTrue(text.contains("showTipNotification 请设置“单据主题”。"), text);
        // The saved row is found by entitynumber, because its id is generated.
        DynamicObject row = MemoryStore.find("wf_billsubjectmodel", new QFilter[] {new QFilter("entitynumber", "=", "er_tripbill")}).get(0);
        // The text must end with these two steps, so returning the id and closing are the last
        // things the form does.
        assertTrue(text.endsWith("returnDataToParent " + row.getPkValue() + "\nclose"), text);
        // Turning the stored value into JSON and back reads the zh_CN entry whether the store
        // holds a locale object or a map. The {$billno$} placeholder must be kept verbatim.
        assertEquals("Trip_of_{$billno$}", String.valueOf(JSON.parseObject(JSON.toJSONString(row.get("billsubject"))).get("zh_CN")));
    }
}
