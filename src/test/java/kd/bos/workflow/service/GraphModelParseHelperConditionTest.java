/*
 * Stores a wf_processdynamicconfig row for definition 7001 whose model holds one sequence flow f1
 * with a condition rule, then asks GraphModelParseHelper for the conditions of f1 and start. The
 * result is turned into JSON with fastjson to read its resultSet and conditionItems. The AfterEach
 * clears the scheme table so the row can't reach other tests.
 */
package kd.bos.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;

/** The SDK helper reads the default dynamic scheme of a process and turns a flow's condition rule into page format. */
class GraphModelParseHelperConditionTest {

    /**
     * The rule's expression is one string holding an alias and a value, "Bill no" and
     * {$0.billno$}; the helper is expected to return the alias as billno and keep the value.
     */
    private static final String RULE = "{'type':'bill','entryentity':[{'expression':'{alias=Bill no, value={$0.billno$}}',"
        + "'compareType':'eq','value':'B-1'}]}";
    private static final String GRAPH = "{'resourceId':'canvas','stencil':{'id':'BPMNDiagram'},"
        + "'properties':{'process_id':'Proc_exp','number':'Proc_exp','entraBill':'er_bill'},'childShapes':["
        + "{'resourceId':'start','stencil':{'id':'StartSignalEvent'},'properties':{'number':'start'},'outgoing':[{'resourceId':'f1'}]},"
        + "{'resourceId':'end','stencil':{'id':'EndNoneEvent'},'properties':{'number':'end'},'outgoing':[]},"
        + "{'resourceId':'f1','stencil':{'id':'SequenceFlow'},'properties':{'number':'f1','conditionalRule':" + RULE + "},"
        + "'source':{'resourceId':'start'},'target':{'resourceId':'end'},'outgoing':[]}]}";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processdynamicconfig").clear();
    }

    @Test
    void sequenceConditionOfTheDefaultSchemeComesBackAsAliasAndExpression() {
        JSONObject scheme = new JSONObject();
        scheme.put("id", 5001L);
        scheme.put("processdefinitionid", 7001L);
        // The literals use single quotes; replacing them with double quotes makes GRAPH valid JSON
        // before it is saved.
        scheme.put("modeljson", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_processdynamicconfig", MemoryStore.fromJson("wf_processdynamicconfig", scheme));

        // start is a start event, not a flow, so its entry is expected to be null.
        Map<String, Object> result = GraphModelParseHelper.createInstanceByProcDefId(7001L).parseSequenceCondition(List.of("f1", "start"));
        JSONObject parsed = (JSONObject) JSON.toJSON(result.get("f1"));
        JSONObject condition = parsed.getJSONArray("resultSet").getJSONObject(0);
        assertEquals("billno", condition.getJSONObject("expression").getString("alias"), parsed.toJSONString());
        assertEquals("{$0.billno$}", condition.getJSONObject("expression").getString("value"));
        assertEquals("text", parsed.getJSONArray("conditionItems").getJSONObject(0).getString("controlType"));
        assertEquals(null, result.get("start"));
    }
}
