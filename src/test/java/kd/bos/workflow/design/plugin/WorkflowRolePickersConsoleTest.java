/*
 * Drives the role form's three member pickers and checks the rows they add: users through
 * item_add, orgs through item_add_org and positions through addnew, each answered under its own
 * callback key. The user test also saves role RX9 and lists it. The org test saves RX9 with an org
 * under its orgunit. After every test the seeded position 6001, orgs 5001 and 5002 and role RX9
 * are deleted.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A workflow role's members: users, orgs and positions ticked in their pickers become new entry rows; a saved role is listed. */
class WorkflowRolePickersConsoleTest {

    @AfterEach
    void clear() {
        // Deletes by id and by number, so only the rows these tests add are removed and rows
        // loaded from data/ stay.
        MemoryStore.delete("bos_position", new QFilter[] {new QFilter("id", "=", 6001L)});
        MemoryStore.delete("bos_org", new QFilter[] {new QFilter("id", "in", new Long[] {5001L, 5002L})});
        MemoryStore.delete("wf_role", new QFilter[] {new QFilter("number", "=", "RX9")});
    }

    @Test
    void addsThePickedUsersAsMemberRows() throws Exception {
        // data/'s user 1002 with its job.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role", "set number RX9", "item item_add", "shown", "select 1002", "close", "op save",
            "open wf_role_list", "list"));
        // The user picker opens as bos_listf7 with externalUserType all and answers under the
        // callback key wf_role.
        assertTrue(text.contains("showForm bos_listf7 {\"externalUserType\":\"all\"} callback=wf_role"), text);
        // One picked user gives one new row whose user is the bos_user with pk 1002 on row 0.
        assertTrue(text.contains("batchCreateNewEntryRow roleentry 1\nsetValue user {\"dataEntityType\":{\"alias\":\"bos_user\"")
            && text.contains("\"pkValue\":1002} 0"), text);
        // A user row defaults to the superior alternate.
        assertTrue(text.contains("setValue alternatetype superior 0"), text);
        // Saved, the role is listed with its member.
        assertTrue(text.contains("\"name\":{\"zh_CN\":\"Team Lead\"},\"usertype\":\"1\",\"id\":1002},\"alternatetype\":\"superior\",\"functiontype\":1}],\"number\":\"RX9\""), text);
    }

    @Test
    void addsThePickedOrgsAsRows() throws Exception {
        // Two plain orgs, so one selection can return two rows.
        for (long id : new long[] {5001L, 5002L}) {
            MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":" + id + ",\"name\":\"O" + id + "\"}")));
        }
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role", "item item_add_org", "shown", "select 5001 5002", "close"));
        assertTrue(text.contains("callback=addOrgCallBack"), text);
        assertTrue(text.contains("batchCreateNewEntryRow roleentry 2\nsetValue org {\"dataEntityType\":{\"alias\":\"bos_org\""), text);
        // Picked orgs fill rows in pick order: 5001 at row 0 and 5002 at row 1.
        assertTrue(text.contains("\"pkValue\":5001} 0") && text.contains("\"pkValue\":5002} 1"), text);
        // data/'s org under the role's own org: its row gets its full name and the role saves without asking.
        text = ConsoleRun.text(ConsoleRun.run("open wf_role", "set number RX9", "set orgunit 100000", "item item_add_org", "shown", "select 100000",
            "close", "op save"));
        // The row's fullname comes from the org, and with no error or whethertosave line the save
        // goes through without a prompt.
        assertTrue(text.contains("setValue fullname Head office 0") && !text.contains("error") && !text.contains("whethertosave"), text);
        // Exactly one RX9 must be stored.
        assertEquals(1, MemoryStore.find("wf_role", new QFilter[] {new QFilter("number", "=", "RX9")}).size());
    }

    @Test
    void addsThePickedPositionsAsRowsWithADesignatedAlternate() throws Exception {
        // Position 6001 is enabled and its dpt_id is 5001.
        MemoryStore.save("bos_position", MemoryStore.fromJson("bos_position", JSON.parseObject(
            "{\"id\":6001,\"number\":\"p1\",\"name\":\"Clerk\",\"enable\":true,\"dpt_id\":5001}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role", "item addnew", "shown", "select 6001", "close"));
        assertTrue(text.contains("callback=bosPositionCallBack"), text);
        // A position row defaults to the designatedPerson alternate, and that setValue must be the
        // last line.
        assertTrue(text.contains("batchCreateNewEntryRow roleentry 1\nsetValue approvalposition {\"dataEntityType\":{\"alias\":\"bos_position\"")
            && text.endsWith("\"pkValue\":6001} 0\nsetValue alternatetype designatedPerson 0"), text);
    }
}
