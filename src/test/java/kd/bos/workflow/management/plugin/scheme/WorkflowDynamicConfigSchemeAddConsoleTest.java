package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The dynamic-scheme page adds a scheme through its dialog; the new scheme comes back as a disabled card. */
class WorkflowDynamicConfigSchemeAddConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void addsTheSchemeAsANewCard() throws Exception {
        // A process id beyond int range stays a long when the dialog's parameters pass through JSON.
        row("wf_processdefinition", "{\"id\":3000009891,\"key\":\"Proc_add\",\"name\":\"Leave\",\"version\":\"2\"}");
        row("wf_processdynamicconfig", "{\"id\":9892,\"processdefinitionid\":3000009891,\"number\":\"default\",\"name\":\"Default\",\"isdefault\":true,\"state\":\"enable\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\",\"entity\":\"wf_processdefinition\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_processconfig_scheme procDefId=3000009891 model_type=WorkflowModel",
            "click addschemebtn", "shown", "click condition",
            "callback conditional_rule \"{\\\"showtext\\\":\\\"amount > 100\\\",\\\"expression\\\":\\\"$amount > 100\\\"}\"",
            "set number wide_amount", "set name Wide", "set description Over_100", "click btnok", "close"));
        assertTrue(text.contains("showForm wf_dynamicconfigscheme {\"procDefId\":3000009891,\"isIgnoreLicense\":true} callback=wf_dynamicconfigscheme"), text);
        assertTrue(text.contains("createNewEntryRow entryentity 1\nsetValue schemeid "), text);
        assertTrue(text.endsWith("setValue cardname Wide 1\nsetValue carddescription Over_100 1\nsetValue cardstate 已禁用 1"), text);
        assertEquals(3000009891L, MemoryStore.find("wf_processdynamicconfig", new QFilter[] {new QFilter("number", "=", "wide_amount")})
            .get(0).getLong("processdefinitionid"));
    }
}
