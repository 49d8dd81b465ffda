/*
 * Seeds the in-memory store with model 1001 and its resource row 2001 holding a graph, starts a
 * launcher and opens the designer container and designer pages. It then replays the client's
 * loadData and clears the recorded output. Graphs are written with single quotes through graph,
 * node and flow, and turned into JSON quotes when stored. run executes console commands and
 * returns only the view output they produced; close stops the launcher and empties the three
 * tables the class writes.
 */
package kd.bos.workflow.design.plugin;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A designer opened on the console with model 1001 (graph: start, audit "Manager", end) loaded as the client does. */
final class DesignerConsole implements AutoCloseable {

    /**
     * Each instance owns its launcher; tests reach the console and the current page through it.
     */
    final Launcher launcher = new Launcher();

    DesignerConsole(String graph) throws Exception {
        // The model's bpmnxmlid 2001 matches the id of the resource row saved below, linking the
        // model to its graph.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_exp\",\"name\":\"Expense\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2001}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2001L);
        // Names and ids in these graphs must not contain an apostrophe, since every single quote
        // becomes a double quote.
        resource.put("data", graph.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        Settings.set(Settings.HTTP_PORT, "0");
        launcher.start();
        MemoryStore.table("perm_userpermission").clear(); // without data/'s grants: each test grants its own
        run("open wf_designer_parent_page", "open ide_workflowdesigner id='1001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}");
        ViewOut.clear();
    }

    DesignerConsole() throws Exception {
        this(graph(flow("f2", "audit", "end")));
    }

    /** The graph with start -f1-> audit and the given extra cells. */
    static String graph(String... cells) {
        // With no extra cells the list ends after f1, so audit has no flow on to end; the
        // no-argument constructor adds f2 from audit to end to close the path.
        return "{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Proc_exp','number':'Proc_exp',"
            + "'name':'Expense','entraBill':'er_expense','orgUnitId':'100000'},'childShapes':["
            + node("start", "StartSignalEvent", "Start") + "," + node("audit", "AuditTask", "Manager") + ","
            + node("end", "EndNoneEvent", "End") + "," + flow("f1", "start", "audit")
            + (cells.length == 0 ? "" : "," + String.join(",", cells)) + "]}";
    }

    static String node(String id, String stencil, String name) {
        // Every node gets the same fixed bounds at the origin and an empty outgoing list, and its
        // number repeats the id.
        return "{'resourceId':'" + id + "','stencil':{'id':'" + stencil + "'},'properties':{'number':'" + id + "','name':'" + name
            + "'},'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':[]}";
    }

    static String flow(String id, String from, String to) {
        return "{'resourceId':'" + id + "','stencil':{'id':'SequenceFlow'},'properties':{'number':'" + id + "'},"
            + "'source':{'resourceId':'" + from + "'},'target':{'resourceId':'" + to + "'},'outgoing':[]}";
    }

    /** Lets the current user do the designer's operation with this permission item. */
    static void grant(String permItem) {
        // The row is keyed to RequestContext's current user, so the grant is for the user the
        // console runs as.
        DynamicObject row = MemoryStore.newRow("perm_userpermission");
        row.set("user", kd.bos.context.RequestContext.get().getUserId());
        row.set("permitem", permItem);
        MemoryStore.save("perm_userpermission", row);
    }

    List<String> run(String... lines) {
        // Clearing first means the returned lines belong only to these commands, not to setup or
        // an earlier run.
        ViewOut.clear();
        for (String line : lines) {
            launcher.getConsole().execute(line);
        }
        return ViewOut.lines();
    }

    @Override
    public void close() throws Exception {
        launcher.stop();
        // Emptying these tables keeps one test's model, graph and grants from reaching the next,
        // since MemoryStore is reached through static calls and outlives this instance.
        for (String t : new String[] {"wf_model", "wf_resource", "perm_userpermission"}) {
            MemoryStore.table(t).clear();
        }
    }
}
