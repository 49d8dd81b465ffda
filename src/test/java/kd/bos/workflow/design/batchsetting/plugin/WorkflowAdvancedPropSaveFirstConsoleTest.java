/*
 * Seeds one process, its definition, an enabled default scheme whose model is a start–audit–end
 * graph, and grant and user permission rows. It opens the advanced setting from the process list,
 * loads the scheme and connects start to end. It then changes the audit node and clicks share. The
 * save prompt must appear, and answering Yes must save before the share form opens.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Sharing a node's settings from a changed scheme asks to save first; Yes saves the scheme and then opens the share page. */
class WorkflowAdvancedPropSaveFirstConsoleTest {

    /**
     * Start, audit and end nodes joined by flows f1 and f2. The audit node gets a default approve
     * decision by replacing the exact 'name':'Manager' text that node produces, so that text must
     * not change.
     */
    private static final String GRAPH = "{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Proc_leave',"
        + "'entraBill':'er_expense','orgUnitId':'100000'},'childShapes':["
        + node("start", "StartSignalEvent", "Start", "f1") + "," + node("audit", "AuditTask", "Manager", "f2")
            .replace("'name':'Manager'", "'name':'Manager','decisionOptions':[{'number':'Consent','auditType':'approve','defaultDecision':true}]") + ","
        + node("end", "EndNoneEvent", "End", null) + "," + flow("f1", "start", "audit") + "," + flow("f2", "audit", "end") + "]}";

    /**
     * Clears every table the test fills, the user permission table included.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.table("wf_processdynamicconfig").clear();
        MemoryStore.table("perm_grant").clear();
        MemoryStore.table("perm_userpermission").clear();
    }

    @Test
    void changedSchemeIsSavedBeforeSharing() throws Exception {
        // Process info 1 points at the definition and scheme ids seeded below.
        MemoryStore.save("wf_processinfo", MemoryStore.fromJson("wf_processinfo", JSONObject.parseObject(
            "{\"id\":1,\"procdefid\":500100000001,\"schemeid\":600100000001,\"number\":\"Proc_leave\",\"processtype\":\"AuditFlow\"}")));
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", JSONObject.parseObject(
            "{\"id\":500100000001,\"key\":\"Proc_leave\",\"name\":\"Leave\",\"version\":\"3\",\"type\":\"AuditFlow\"}")));
        JSONObject scheme = JSONObject.parseObject("{\"id\":600100000001,\"processdefinitionid\":500100000001,\"number\":\"default\",\"name\":\"Default scheme\","
            + "\"state\":\"enable\",\"isdefault\":true}");
        // The quote swap turns the single-quoted graph into valid JSON; no value in it contains a
        // quote of its own.
        scheme.put("modeljson", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_processdynamicconfig", MemoryStore.fromJson("wf_processdynamicconfig", scheme));
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_processinfo\",\"permitem\":\"1CWJCD1V3PLN\"}")));
        // Unlike the plain advanced-setting test, this one also stores a user permission row on
        // definitions for user 1001.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission", JSONObject.parseObject(
            "{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\",\"entity\":\"wf_processdefinition\"}")));
        // The edge is JSON-encoded once more, so it goes to the console as a quoted string value
        // inside the connect argument.
        String edge = JSON.toJSONString("{\"resourceId\":\"f9\",\"stencil\":{\"id\":\"SequenceFlow\"}}");
        // The connect and change commands come before share, so the scheme is changed when share
        // is clicked.
        List<String> lines = ConsoleRun.run("open wf_processinfo", "select 1", "item btnadvset", "shown",
            "row entryentity 0", "invoke workflowdesigner loadData wf_advancedprop_setting {\"config_scheme_id\":\"600100000001\"}",
            "invoke workflowdesigner connect wf_advancedprop_setting {\"edge\":" + edge + ",\"sourceId\":\"start\",\"targetId\":\"end\"}",
            "invoke workflowdesigner change wf_advancedprop_setting AuditTask audit {}", "click shareconfigto", "confirm whethertosave Yes");
        // The save prompt must be shown before the Yes answer.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 数据已经改变，是否保存？")), lines.toString());
        String text = ConsoleRun.text(lines);
        // (?s) lets .* cross newlines, and the share form must come right after the save notice,
        // so saving finishes before it opens.
        assertTrue(text.matches("(?s).*showSuccessNotification 保存成功。\nshowForm wf_shareprocessconfig .*"), text);
    }

    /**
     * Builds a node shape with 150 by 50 bounds at the origin and its id as number. out names its
     * single outgoing flow, or null for none.
     */
    private static String node(String id, String stencil, String name, String out) {
        return "{'resourceId':'" + id + "','stencil':{'id':'" + stencil + "'},'properties':{'number':'" + id + "','name':'" + name
            + "'},'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':["
            + (out == null ? "" : "{'resourceId':'" + out + "'}") + "]}";
    }

    /**
     * Builds a sequence flow whose source and target are given by resource id and whose outgoing
     * list is empty.
     */
    private static String flow(String id, String from, String to) {
        return "{'resourceId':'" + id + "','stencil':{'id':'SequenceFlow'},'properties':{'number':'" + id + "'},"
            + "'source':{'resourceId':'" + from + "'},'target':{'resourceId':'" + to + "'},'outgoing':[]}";
    }
}
