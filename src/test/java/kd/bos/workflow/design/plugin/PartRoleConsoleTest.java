/*
 * Seeds two roles, opens the role-participant page editing role 4101 and picks a reference org,
 * then switches to role 4102. Role 4101 has no roledimension, so only the org field shows. Role
 * 4102's roledimension names one dimension whose entity has no metadata here. The finally block
 * removes both seeded roles by id.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The role-participant page shows the edited role with its reference org, takes the org from the dimension picker,
 * and a newly chosen role clears the org and offers that role's dimensions (naming one whose metadata is missing).
 */
class PartRoleConsoleTest {

    @Test
    void editsTheRoleAndItsReferenceOrg() throws Exception {
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSON.parseObject("{\"id\":4101,\"number\":\"R4101\",\"name\":\"Approvers\"}")));
        // roledimension is itself a JSON string: the org field is disabled and the one dimension,
        // dimension1, is on bos_costcenter.
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSON.parseObject("{\"id\":4102,\"number\":\"R4102\",\"name\":\"Cost approvers\","
            + "\"roledimension\":\"{\\\"isOrgFieldEnable\\\":false,\\\"dimensions\\\":[{\\\"index\\\":\\\"dimension1\\\","
            + "\\\"entityNumber\\\":\\\"bos_costcenter\\\"}]}\"}")));
        String model = DesignerConsole.graph().replace("'name':'Expense',", "'name':'Expense','processType':'AuditFlow',").replace('\'', '"');
        try {
            String text = ConsoleRun.text(ConsoleRun.run(
                "open wf_part_role context={\"model\":" + JSON.toJSONString(model) + "} part={\"type\":\"role\",\"roleId\":4101}",
                "click bos_org",
                "callback bos_org \"{\\\"entityNumber\\\":\\\"bos_org\\\",\\\"selectType\\\":\\\"2\\\",\\\"showName\\\":\\\"Bill-Org\\\",\\\"parseInfo\\\":\\\"org\\\"}\"",
                "set role 4102"));
            // The edited role loads by its key, and the page shows the org field with all four
            // dimension fields hidden.
            assertTrue(text.contains("\"pkValue\":4101}\nsetVisible true [bos_org]\nsetVisible false [dimension1,dimension2,dimension3,dimension4]"), text);
            assertTrue(text.contains("\"filterdimension\":\"bos_org\"") && text.contains("callback=bos_org\nsetValue bos_org Bill-Org"), text);
            // A new role first clears the org and all four dimensions, then hides the org because
            // isOrgFieldEnable is false. The missing metadata is reported, and dimensions 2 to 4
            // are hidden.
            assertTrue(text.endsWith("setValue bos_org null\nsetValue dimension1 null\nsetValue dimension2 null\nsetValue dimension3 null\n"
                + "setValue dimension4 null\nsetVisible false [bos_org]\nshowErrorNotification number为“bos_costcenter”的元数据不存在，请联系管理员调整维度设置。\n"
                + "setVisible false [dimension2,dimension3,dimension4]"), text);
        } finally {
            MemoryStore.table("wf_role").removeIf(r -> r.getLong("id") == 4101L || r.getLong("id") == 4102L);
        }
    }
}
