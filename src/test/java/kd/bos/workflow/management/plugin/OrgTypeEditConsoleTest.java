/*
 * Drives the org-type edit form through ConsoleRun scripts against the in-memory store and checks
 * both the stored rows and the form's recorded output lines. The first test creates type OT1, and
 * the cleanup after each test removes OT1 and every org-type change log, so the expected log count
 * of two holds on every run. The second test seeds its own org and a type with id 611, which the
 * cleanup does not remove.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The org-type edit form fills a row's org number from the chosen org and needs one org before its toolbar action; a new type
 * gets org rows through the add-row operation and each save writes its change log.
 */
class OrgTypeEditConsoleTest {

    @AfterEach
    void clear() {
        // Deleting by number removes OT1 whatever id its save was given.
        MemoryStore.delete("wf_orgtype", new QFilter[] {new QFilter("number", "=", "OT1")});
        // Without this, logs left by earlier runs would add to the expected count of two.
        MemoryStore.delete("wf_basechangelogs", new QFilter[] {new QFilter("type", "=", "orgtype")});
    }

    /** data/'s org HQ in a new type's added row; reopened, its row's subordinates included. */
    @Test
    void newTypeIsSavedWithItsOrgAndLogged() throws Exception {
        // The new-entry operation must add a row before "set orgid ... 0" can target row index 0;
        // org 100000 is not seeded by this test.
        ConsoleRun.run("open wf_orgtype_edit", "set number OT1", "set name Branches", "op newentry", "set orgid 100000 0", "op save");
        DynamicObject saved = MemoryStore.find("wf_orgtype", new QFilter[] {new QFilter("number", "=", "OT1")}).get(0);
        // The form fills orgnumber from org 100000's record, so "HQ" comes from that org and not
        // from anything this script sets.
        assertEquals("HQ", saved.getDynamicObjectCollection("entryentity").get(0).get("orgnumber"));
        // Reopening by the saved primary key edits the same type; the script output is then passed
        // to the asserts as their failure message.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_orgtype_edit pkId=" + saved.getPkValue(), "set includesubordinate true 0", "op save"));
        List<DynamicObject> logs = MemoryStore.find("wf_basechangelogs", new QFilter[] {new QFilter("type", "=", "orgtype")});
        // One log comes from the create save and one from the edit save.
        assertEquals(2, logs.size(), text);
        // The second save's log names the row's org and the included-subordinates change.
        assertEquals("修改组织：Head office; 包含下级; ", String.valueOf(logs.get(1).get("detail")), text);
    }

    @Test
    void fillsTheOrgNumberAndNeedsAnOrg() throws Exception {
        // Org 100001 is seeded so that setting it on a row resolves the number ORG-A.
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":100001,\"number\":\"ORG-A\",\"name\":\"Head office\"}")));
        // Type 611 has two rows and neither has an org.
        MemoryStore.save("wf_orgtype", MemoryStore.fromJson("wf_orgtype", JSON.parseObject(
            "{\"id\":611,\"number\":\"ot_x\",\"entryentity\":[{\"includesubordinate\":true},{\"includesubordinate\":false}]}")));
        // The toolbar item is clicked once before any org is set and once after, so the output
        // holds both the refused click and the accepted one.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_orgtype_edit pkId=611", "item baritemap", "set orgid 100001 0",
            "item baritemap"));
        // The first click shows the required-org tip and is then cancelled.
        assertTrue(text.contains("showTipNotification 所属组织不能为空。\nitemClickCancelled baritemap"), text);
        // Setting the org writes ORG-A into row 0's orgnumber, and it is the last output line, so
        // the second click adds no output.
        assertTrue(text.endsWith("setValue orgnumber ORG-A 0"), text);
        // From the org being set onward no click is cancelled, so the second click goes through.
        assertFalse(text.substring(text.indexOf("setValue orgid")).contains("itemClickCancelled"), text);
    }
}
