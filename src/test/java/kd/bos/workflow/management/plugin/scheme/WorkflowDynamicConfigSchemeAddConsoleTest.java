package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The dynamic-scheme page adds a scheme through its dialog; the new scheme comes back as a disabled card, and selected it
 * shows its condition, opens its rule again, loads its model into the designer and saves a changed condition.
 */
class WorkflowDynamicConfigSchemeAddConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void addsTheSchemeAsANewCard() throws Exception {
        // A process id beyond int range stays a long when the dialog's parameters pass through JSON.
        row("wf_processdefinition", "{\"id\":3000009891,\"key\":\"Proc_add\",\"name\":\"Leave\",\"version\":\"2\",\"modeljson\":"
            + JSON.toJSONString("{\"properties\":{\"process_id\":\"Proc_add\"},\"childShapes\":[{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartNoneEvent\"}}]}") + "}");
        row("wf_processdynamicconfig", "{\"id\":9892,\"processdefinitionid\":3000009891,\"number\":\"default\",\"name\":\"Default\",\"isdefault\":true,\"state\":\"enable\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\",\"entity\":\"wf_processdefinition\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_processconfig_scheme procDefId=3000009891 model_type=WorkflowModel", "row entryentity 0",
            "click addschemebtn", "shown", "click condition",
            "callback conditional_rule \"{\\\"showtext\\\":\\\"amount > 100\\\",\\\"expression\\\":\\\"$amount > 100\\\"}\"",
            "set number wide_amount", "set name Wide", "set description Over_100", "click btnok", "close",
            "row entryentity 1", "click condition", "shown", "close",
            "callback wf_conditionrule_update \"{\\\"showtext\\\":\\\"amount > 200\\\",\\\"expression\\\":\\\"$amount > 200\\\"}\"",
            "click savebtn", "row entryentity 0", "row entryentity 1"));
        assertTrue(!text.contains("setVisible false [addschemebtn]"), text);
        assertTrue(text.contains("showForm wf_dynamicconfigscheme {\"procDefId\":3000009891,\"isIgnoreLicense\":true} callback=wf_dynamicconfigscheme"), text);
        assertTrue(text.contains("createNewEntryRow entryentity 1\nsetValue schemeid "), text);
        assertTrue(text.contains("setValue cardname Wide 1\nsetValue carddescription Over_100 1\nsetValue cardstate 已禁用 1"), text);
        // The new scheme, selected, shows its condition, loads its own model into the designer and reopens its rule.
        assertTrue(text.contains("setValue condition amount > 100\nsetValue status 已禁用"), text);
        assertTrue(text.contains("invokeControlMethod workflowdesigner open [WorkflowModel,true,{\"graph_xml\":\"<mxGraphModel><root><mxCell id=\\\"Proc_add\\\"/>"), text);
        assertTrue(text.contains("open wf_conditionrule_update {\"condruleid\":\"") && text.contains("setValue expression $amount > 100"), text);
        // Its condition changed and saved is the one it shows when selected again.
        assertTrue(text.contains("showSuccessNotification 保存成功。") && text.substring(text.lastIndexOf("setValue condition ")).startsWith("setValue condition amount > 200"), text);
        assertEquals(3000009891L, MemoryStore.find("wf_processdynamicconfig", new QFilter[] {new QFilter("number", "=", "wide_amount")})
            .get(0).getLong("processdefinitionid"));
    }

    @Test
    void anOlderVersionOffersNoNewScheme() throws Exception {
        row("wf_processdefinition", "{\"id\":9893,\"key\":\"Proc_old\",\"version\":\"1\"}");
        row("wf_processdefinition", "{\"id\":9894,\"key\":\"Proc_old\",\"version\":\"2\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\",\"entity\":\"wf_processdefinition\"}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processconfig_scheme procDefId=9893 model_type=WorkflowModel"));
        assertTrue(text.contains("setVisible false [addschemebtn]"), text);
    }
}
