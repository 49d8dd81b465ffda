/*
 * Each test starts from role 1 (R1, Approvers), which a reference record ties to process
 * Proc_leave with definition 6001, and an execution on that same definition. Disable and delete
 * from the list are refused with messages naming Proc_leave. Where-used lists only the role's own
 * references. A position role's number link opens the position role form. All seeded rows are
 * removed after each test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The workflow role list keeps a role a process uses: disabling and deleting it are refused, and "where used" lists its references; a position role's number opens it for editing. */
class WorkflowRoleListRefsConsoleTest {

    /**
     * The execution's processdefinitionid 6001 matches the reference record's procdefid, which
     * puts the role in a running instance.
     */
    @BeforeEach
    void roleUsedByARunningProcess() {
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSON.parseObject("{\"id\":1,\"number\":\"R1\",\"name\":\"Approvers\"}")));
        MemoryStore.save("wf_basedatarefrecord", MemoryStore.fromJson("wf_basedatarefrecord", JSON.parseObject(
            "{\"id\":71,\"value\":1,\"type\":\"workflowRole\",\"procnum\":\"Proc_leave\",\"procdefid\":6001}")));
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject(
            "{\"id\":900301,\"processinstanceid\":900301,\"processdefinitionid\":6001,\"schemeid\":0,\"activityid\":\"audit\"}")));
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_role").clear();
        MemoryStore.table("wf_basedatarefrecord").clear();
        MemoryStore.table("perm_grant").clear();
        // Only the seeded execution is deleted, by its id, instead of clearing the whole
        // wf_execution table.
        MemoryStore.delete("wf_execution", new QFilter[] {new QFilter("id", "=", 900301L)});
    }

    @Test
    void disablingARoleOfARunningProcessIsRefused() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role_list", "select 1", "op disable"));
        // The refusal must name the role and the process number Proc_leave, and the
        // operationCancelled line shows the disable was stopped.
        assertTrue(text.contains("“Approvers”禁用失败，数据已被启用的流程动态方案或在途流程实例引用。对应流程编码为：Proc_leave。"), text);
        assertTrue(text.contains("operationCancelled disable"), text);
    }

    @Test
    void deletingAReferencedRoleIsRefused() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role_list", "select 1", "op delete"));
        // The message names the role and then the referencing processes, each followed by a
        // separator.
        assertTrue(text.contains("Approvers删除失败，数据已被引用。存在该引用的流程：Proc_leave；"), text);
        assertTrue(text.contains("operationCancelled delete"), text);
    }

    @Test
    void whereUsedListsTheRoleReferences() throws Exception {
        // Both where-used and the number link below run with this grant for user 1001 on wf_role.
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_role");
        grant.set("permitem", "47150e89000000ac");
        MemoryStore.save("perm_grant", grant);
        // A reference whose value is 2, another role, must not appear in role 1's where-used list.
        MemoryStore.save("wf_basedatarefrecord", MemoryStore.fromJson("wf_basedatarefrecord", JSON.parseObject(
            "{\"id\":72,\"value\":2,\"type\":\"workflowRole\",\"procnum\":\"Proc_other\",\"procdefid\":6002}")));
        String text = ConsoleRun.text(ConsoleRun.listShown("open wf_role_list", "select 1", "item beused"));
        assertTrue(text.contains("Proc_leave") && !text.contains("Proc_other"), text);
    }

    @Test
    void positionRolesNumberOpensItForEditing() throws Exception {
        // A second role of type approvalposition; the link below addresses it by its pk 2.
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSON.parseObject(
            "{\"id\":2,\"number\":\"PR1\",\"name\":\"Approving post\",\"roletype\":\"approvalposition\"}")));
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_role");
        grant.set("permitem", "47150e89000000ac");
        MemoryStore.save("perm_grant", grant);
        // The link must open wf_positionrole, and cancelling the list's own hyperlink handling
        // must be the last line.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role_list", "link number 2"));
        assertTrue(text.contains("showForm wf_positionrole"), text);
        assertTrue(text.endsWith("billListHyperLinkClickCancelled number"), text);
    }
}
