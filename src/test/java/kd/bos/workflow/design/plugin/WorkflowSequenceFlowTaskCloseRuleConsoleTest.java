/*
 * Seeds the in-memory store with a business-flow model and the resource row holding its graph. It
 * then opens the business-flow designer on that model and the property page of flow f1, which runs
 * from the start event into a user task. The flow's billRelationshipModel marks its target bills
 * as coming from a BOTP conversion. One test sets a task close rule and reopens the page to check
 * that the rule is read back without an error. The other checks that the target-bill filter opens
 * on the user task's bill entity. The store tables are cleared after each test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * A business flow's flow into a user task, whose target bill comes from a BOTP conversion, keeps its task close rule on reopen;
 * its target-bill filter opens on the target node's bill entity.
 */
class WorkflowSequenceFlowTaskCloseRuleConsoleTest {

    /**
     * The graph has a start signal event, a user task on er_bill, and flow f1 joining them. The
     * aggregation, target-filter and generate-target switches are off, and the relation type is
     * botpTargetBills. Single quotes keep the literal readable and are swapped for double quotes
     * before the graph is stored.
     */
    private static final String GRAPH = "{'resourceId':'canvas','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Biz_1',"
        + "'number':'Biz_1','name':'Order flow','entraBill':'er_bill','processType':'BizFlow'},'childShapes':["
        + "{'resourceId':'start','stencil':{'id':'StartSignalEvent'},'properties':{'number':'start','name':'Start'},'outgoing':[{'resourceId':'f1'}]},"
        + "{'resourceId':'user','stencil':{'id':'UserTask'},'properties':{'number':'user','name':'Ship','entityNumber':'er_bill'},'outgoing':[]},"
        + "{'resourceId':'f1','stencil':{'id':'SequenceFlow'},'properties':{'number':'f1','enableAggregation':false,'enableTargetBillsFilter':false,"
        + "'enableGenerateTarget':false,'billRelationshipModel':{'relationType':'botpTargetBills','conversionMode':'auto'}},"
        + "'source':{'resourceId':'start'},'target':{'resourceId':'user'},'outgoing':[]}]}";

    private static final String OPEN =
        "open wf_sequenceflow_configure itemId=f1 stencil_type=SequenceFlow designer_formId=ide_bizflowdesigner model_type=BizFlowModel";

    /**
     * Removing the model and resource rows keeps one test's stored graph from being loaded by the
     * next.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_resource").clear();
    }

    /**
     * Stores model 1101, whose bpmnxmlid 2101 points at the resource row holding the graph. It
     * then opens the parent page, the business-flow designer, loads model 1101 into the designer
     * control, and finally opens f1's page. The page is opened last because it reads the designer
     * in its parent view.
     */
    private static Launcher open() {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1101,\"key\":\"Biz_1\",\"name\":\"Order flow\",\"entitynumber\":\"er_bill\",\"bpmnxmlid\":2101}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2101L);
        resource.put("data", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        Launcher launcher = new Launcher();
        for (String command : new String[] {"open wf_designer_parent_page", "open ide_bizflowdesigner id='1101' model_type=BizFlowModel",
            "invoke workflowdesigner loadData ide_bizflowdesigner {\"modelId\":\"1101\"}", OPEN}) {
            launcher.getConsole().execute(command);
        }
        return launcher;
    }

    @Test
    void taskCloseRuleIsShownOnReopen() {
        Launcher launcher = open();
        launcher.getConsole().execute("click taskcloserule");
        launcher.getConsole().execute("callback taskcloserule {\"showtext\":{\"zh_CN\":\"Shipped\"},\"expression\":\"x\"}");
        // Output is cleared before the second open, so the assertions see only what the reopen
        // prints.
        ViewOut.clear();
        launcher.getConsole().execute(OPEN);
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().noneMatch(l -> l.contains("showErrorNotification")), lines.toString());
        // The rule was stored with a localised showtext map. On reopen its zh_CN text, Shipped,
        // must be shown as the field value.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue taskcloserule Shipped")), lines.toString());
    }

    @Test
    void targetBillsFilterOpensOnTheTargetNodesEntity() {
        Launcher launcher = open();
        ViewOut.clear();
        launcher.getConsole().execute("click targetbillsfilterconfig");
        List<String> lines = ViewOut.lines();
        // er_bill is the entityNumber of the user task that f1 targets.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm bpm_targetbills_filter") && l.contains("\"entityNumber\":\"er_bill\"")), lines.toString());
    }
}
