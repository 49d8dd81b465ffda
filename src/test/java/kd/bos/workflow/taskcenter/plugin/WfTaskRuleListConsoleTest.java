/*
 * Seeds four wf_taskattributerule rows and scripts the rule list. The first test edits, disables,
 * deletes and adds rules and checks the list lines, the notifications and the stored rows. The
 * second test deletes a row before toggling the remaining one and checks that exactly one modify
 * entry for it reaches wf_basechangelogs. The store is cleared before and after each test.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The auto-rule list: the user's rules but folders; edit, enable/disable, delete and add one. */
class WfTaskRuleListConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void listsTheRulesAndEditsDisablesDeletesAndAddsOne() throws Exception {
        MemoryStore.clear();
        // The seeds are two rules of 1001, one folder of 1001, and one rule of 1002. Only 780001
        // and 780003 should be listed.
        for (String row : new String[] {
            "{\"id\":780001,\"userid\":1001,\"name\":{\"zh_CN\":\"Mark claims urgent\"},\"number\":\"R001\",\"type\":\"taskRule\",\"activitstate\":\"enable\"}",
            "{\"id\":780002,\"userid\":1001,\"name\":{\"zh_CN\":\"Claims folder\"},\"number\":\"F001\",\"type\":\"folder\",\"activitstate\":\"enable\"}",
            "{\"id\":780003,\"userid\":1001,\"name\":{\"zh_CN\":\"Transfer leave\"},\"number\":\"R002\",\"type\":\"taskRule\",\"activitstate\":\"disable\"}",
            "{\"id\":780004,\"userid\":1002,\"name\":{\"zh_CN\":\"Not mine\"},\"number\":\"R003\",\"type\":\"taskRule\",\"activitstate\":\"enable\"}"}) {
            // Each JSON row is turned into a wf_taskattributerule row and saved before the list
            // opens, so the list loads it.
            MemoryStore.save("wf_taskattributerule", MemoryStore.fromJson("wf_taskattributerule", JSON.parseObject(row)));
        }
        // Row 0 (780001) is opened for update and then disabled. Row 1 (780003) is deleted after a
        // Yes answer. A new rule with a Transfer and a setTaskLevel operation is then added and
        // saved.
        List<String> lines = ConsoleRun.run("open wf_taskrulelist", "row entryentity 0", "item update",
            "set isactive false 0", "row entryentity 1", "item delete", "confirm delete Yes", "item add", "shown",
            "set rulename {\"zh_CN\":\"Claims_rule\"}",
            "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"=\",\"value\":\"er_dailyreimbursebill\"}]",
            "state operation [{\"fieldName\":\"Transfer\",\"value\":{\"Transfer\":[{\"value\":\"1002\"}],\"transferMsg\":\"\"}},"
                + "{\"fieldName\":\"setTaskLevel\",\"value\":{\"levelId\":234356998068515840}}]",
            "click btnexit", "close");
        // 780001 and 780003 are rows 0 and 1, because the folder and the other user's rule are
        // skipped.
        assertTrue(has(lines, "setValue rulename Mark claims urgent 0") && has(lines, "setValue rulename Transfer leave 1"), lines.toString());
        assertFalse(has(lines, "Claims folder") || has(lines, "Not mine"), lines.toString());
        // Update opens the editor with the rule's id and the updateRule callback.
        assertTrue(has(lines, "showForm wf_taskattributerule_cfg {\"ruleId\":780001} callback=updateRule"), lines.toString());
        assertTrue(has(lines, "showSuccessNotification 禁用成功。"), lines.toString());
        // Clearing isactive on row 0 writes disable to the stored rule.
        assertEquals("disable", MemoryStore.findById("wf_taskattributerule", 780001L).getString("activitstate"));
        assertNull(MemoryStore.findById("wf_taskattributerule", 780003L));
        // After the delete, only 780001 remains, so the new rule takes row 1.
        assertTrue(has(lines, "setValue rulename Claims_rule 1") && has(lines, "showSuccessNotification 保存成功。"), lines.toString());
        // Its operations by name, the mark by data/'s mark.
        assertTrue(has(lines, "setValue rulenumber 转交Team Lead,标记重要 1"), lines.toString());
    }

    @Test
    void aToggleAfterADeleteIsWrittenToTheChangeLog() throws Exception {
        MemoryStore.clear();
        for (String row : new String[] {
            "{\"id\":780001,\"userid\":1001,\"name\":{\"zh_CN\":\"Mark claims urgent\"},\"number\":\"R001\",\"type\":\"taskRule\",\"activitstate\":\"enable\"}",
            "{\"id\":780003,\"userid\":1001,\"name\":{\"zh_CN\":\"Transfer leave\"},\"number\":\"R002\",\"type\":\"taskRule\",\"activitstate\":\"disable\"}"}) {
            MemoryStore.save("wf_taskattributerule", MemoryStore.fromJson("wf_taskattributerule", JSON.parseObject(row)));
        }
        // Row 1 (780003) is deleted first, then row 0 (780001) is toggled off.
        ConsoleRun.run("open wf_taskrulelist", "row entryentity 1", "item delete", "confirm delete Yes", "row entryentity 0",
            "set isactive false 0");
        assertEquals("disable", MemoryStore.findById("wf_taskattributerule", 780001L).getString("activitstate"));
        // baseformid is compared through Long.valueOf(...).equals, so only a Long value 780001
        // counts. Exactly one modify entry must exist.
        assertEquals(1, MemoryStore.find("wf_basechangelogs", null).stream()
            .filter(r -> Long.valueOf(780001L).equals(r.get("baseformid")) && "modify".equals(r.get("operation"))).count());
    }
}
