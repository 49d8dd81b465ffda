/*
 * Each test seeds the key auditor list's tables directly, drives the list through ConsoleRun
 * commands, checks console lines and stored rows, and removes what it added in finally. The query
 * test runs the same commands twice, before and after a grant row for user 1001 is added, so that
 * grant is the only difference between the runs. The delete test ticks a referenced and an
 * unreferenced auditor together, then the unreferenced one alone.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The key-auditor list: the change log wants the query permission and then lists the ticked auditor's changes;
 * a delete of a referenced auditor is cancelled naming its processes, one of an unreferenced one is logged.
 */
class WorkflowKeyAuditorListConsoleTest {

    @Test
    void queryShowsTheTickedAuditorsChangeLog() throws Exception {
        MemoryStore.table("perm_grant").clear();
        MemoryStore.table("wf_basechangelogs").clear();
        MemoryStore.save("wf_keyauditor", MemoryStore.fromJson("wf_keyauditor", JSON.parseObject("{\"id\":31,\"number\":\"KA31\"}")));
        // Log 41 belongs to auditor 31 and log 42 to auditor 32, so the shown list must filter by
        // baseformid.
        MemoryStore.save("wf_basechangelogs", MemoryStore.fromJson("wf_basechangelogs", JSON.parseObject(
            "{\"id\":41,\"type\":\"keyauditor\",\"baseformid\":31,\"title\":\"KA31 changed\"}")));
        MemoryStore.save("wf_basechangelogs", MemoryStore.fromJson("wf_basechangelogs", JSON.parseObject(
            "{\"id\":42,\"type\":\"keyauditor\",\"baseformid\":32,\"title\":\"KA32 changed\"}")));
        try {
            // With perm_grant emptied, ticking 31 and pressing query only shows the
            // missing-query-permission tip.
            String denied = ConsoleRun.text(ConsoleRun.run("open wf_keyauditor_list", "select 31", "item query"));
            assertTrue(denied.endsWith("showTipNotification 您没有“查询”的权限。"), denied);

            // The grant names user 1001, the wf_keyauditor entity and the permission item that the
            // query checks.
            MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSON.parseObject(
                "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_keyauditor\",\"permitem\":\"47150e89000000ac\"}")));
            String logs = ConsoleRun.text(ConsoleRun.listShown("open wf_keyauditor_list", "select 31", "item query"));
            assertTrue(logs.contains("KA31 changed") && !logs.contains("KA32 changed"), logs);
            // Only log 41 matches, so the listing ends with a row count of 1.
            assertTrue(logs.endsWith("rows 1"), logs);
        } finally {
            MemoryStore.table("perm_grant").clear();
            MemoryStore.table("wf_basechangelogs").clear();
            // Only auditor 31 is removed, so other wf_keyauditor rows stay.
            MemoryStore.table("wf_keyauditor").removeIf(r -> Long.valueOf(31).equals(r.getPkValue()));
        }
    }

    @Test
    void deleteOfAReferencedAuditorIsCancelledAndAnotherIsLogged() throws Exception {
        MemoryStore.table("wf_basechangelogs").clear();
        MemoryStore.save("wf_keyauditor", MemoryStore.fromJson("wf_keyauditor", JSON.parseObject(
            "{\"id\":35,\"number\":\"KA35\",\"name\":\"Finance auditors\"}")));
        MemoryStore.save("wf_keyauditor", MemoryStore.fromJson("wf_keyauditor", JSON.parseObject("{\"id\":36,\"number\":\"KA36\"}")));
        // A reference record of type WorkflowKeyAuditor that points at 35 from process Proc_exp is
        // what blocks the delete of 35.
        MemoryStore.save("wf_basedatarefrecord", MemoryStore.fromJson("wf_basedatarefrecord", JSON.parseObject(
            "{\"id\":51,\"type\":\"WorkflowKeyAuditor\",\"value\":35,\"procnum\":\"Proc_exp\"}")));
        try {
            // The first delete ticks both 35 and 36; the second ticks only 36.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_keyauditor_list", "select 35 36", "op delete",
                "select 36", "op delete"));
            // The tip uses auditor 35's name and lists the process that references it.
            assertTrue(text.contains("showTipNotification Finance auditors删除失败，数据已被引用。存在该引用的流程：Proc_exp；"), text);
            // The first delete ends with the cancel line, and the next selection follows it
            // directly.
            assertTrue(text.contains("\noperationCancelled delete\nselect 36"), text);
            // Exactly one change log is written, and it belongs to auditor 36.
            assertEquals(1, MemoryStore.find("wf_basechangelogs", null).size(), text);
            assertEquals(36L, MemoryStore.find("wf_basechangelogs", null).get(0).get("baseformid"));
        } finally {
            MemoryStore.table("wf_basechangelogs").clear();
            MemoryStore.table("wf_basedatarefrecord").clear();
            // Rows with id 35 or above are removed, which covers both auditors added here; the
            // null key check skips rows that have no key before the id is read.
            MemoryStore.table("wf_keyauditor").removeIf(r -> r.getPkValue() != null && r.getLong("id") >= 35);
        }
    }
}
