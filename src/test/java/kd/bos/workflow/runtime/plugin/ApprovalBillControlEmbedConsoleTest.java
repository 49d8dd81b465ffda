/*
 * Saves two node settings for fields of an embedded form emb1, opens the approval host bill, and
 * embeds wf_embed_inner under emb1. It checks that the settings reach the inner form as an open
 * parameter and are then applied there.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A bill opened from an approval hands the node's settings of an embedded form's fields to that form when it is shown. */
class ApprovalBillControlEmbedConsoleTest {

    /**
     * Builds a row of the given entity from a JSON object and saves it, so each fixture fits on
     * one line.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void embeddedFormAppliesTheNodesFieldSettings() throws Exception {
        row("wf_billpageattrcfg", "{\"id\":99101,\"processdefinitionid\":9911,\"taskdefinitionkey\":\"audit1\",\"fieldnumber\":\"emb1.remark\",\"hide\":true,\"modify\":false}");
        row("wf_billpageattrcfg", "{\"id\":99102,\"processdefinitionid\":9911,\"taskdefinitionkey\":\"audit1\",\"fieldnumber\":\"emb1.qty\",\"hide\":false,\"modify\":true}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_approvalbill_host SCENE=AUDITFLOW processDefinitionId=9911 processInstanceId=501 "
            + "taskDefinitionKey=audit1 businessKey='800001' formkey=wf_approvalbill_host pcShow=true", "embed emb1 wf_embed_inner"));
        // Each setting becomes one entry of the form field|full key|hide|modify|flag, and entries
        // are joined by ';'. For example, emb1.remark with hide true and modify false becomes
        // "remark|emb1.remark|true|false|false", with the emb1. prefix stripped from the field
        // name.
        assertTrue(text.contains("open wf_embed_inner {\"wf_embedFieldConfigs\":\"remark|emb1.remark|true|false|false;qty|emb1.qty|false|true|false\","
            + "\"wf_embedFormKey\":\"emb1\"}"), text);
        assertTrue(text.contains("setVisible false [remark]") && text.contains("setEnable true [qty]"), text);
    }
}
