/*
 * Replaces the process-category table with a small tree and stores one process definition for each
 * non-root category. It then drives the tree control: it expands Finance, clicks Finance, lists
 * the processes and clicks HR. The asserts check the nodes added at each level and the filter that
 * the last click sets on the process list.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process-category tree loads the root and its children, expands a node, and filters the list of processes by the clicked category. */
class ProcessCategoryTreeListViewConsoleTest {

    /**
     * Saves one category row built from JSON.
     */
    private static void row(String json) {
        MemoryStore.save("wf_processcagetory", MemoryStore.fromJson("wf_processcagetory", JSON.parseObject(json)));
    }

    @Test
    void loadsExpandsAndFilters() throws Exception {
        // The table is emptied so that 9131 is the only root in the tree.
        MemoryStore.table("wf_processcagetory").clear(); // its root before data/'s
        // parentid 0 marks the root; Finance is not a leaf and holds AP, while HR and AP are
        // leaves.
        row("{\"id\":9131,\"parentid\":0,\"name\":\"Cloud\"}");
        row("{\"id\":9132,\"parentid\":9131,\"name\":\"Finance\",\"leaf\":false}");
        row("{\"id\":9133,\"parentid\":9131,\"name\":\"HR\",\"leaf\":true,\"applicationid\":\"\"}");
        row("{\"id\":9134,\"parentid\":9132,\"name\":\"AP\",\"leaf\":true,\"applicationid\":\"\"}");

        // Each definition's id is its category id plus 100; for example, category 9132 gives id
        // 9232 and key Proc_9132.
        for (long category : new long[] {9132, 9133, 9134}) {
            MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
                JSON.parseObject("{\"id\":" + (category + 100) + ",\"key\":\"Proc_" + category + "\",\"categoryid\":" + category + "}")));
        }
        // Each tree call passes the root id and then the node id, both as quoted strings.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processcategory", "invoke treeview queryTreeNodeChildren \"9131\" \"9132\"",
            "invoke treeview treeNodeClick \"9131\" \"9132\"", "list", "invoke treeview treeNodeClick \"9131\" \"9133\""));
        // The definitions are deleted before the asserts, so a failing assert still leaves none
        // behind.
        MemoryStore.delete("wf_processdefinition", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("categoryid", "in", new Long[] {9132L, 9133L, 9134L})});
        // A category with children lists its own processes and its children's.
        assertTrue(text.contains("\"key\":\"Proc_9132\"") && text.contains("\"key\":\"Proc_9134\"") && !text.contains("\"key\":\"Proc_9133\""), text);
        // Nodes are added level by level: first the root, then its two children, then AP under
        // Finance after the expand.
        assertTrue(text.contains("addNodes treeview [9131]\naddNodes treeview [9132,9133]\naddNodes treeview [9134]"), text);
        // Clicking the leaf HR filters categoryid by [9133] alone and then refreshes the list.
        assertTrue(text.endsWith("setQueryFilterParameter billlistap {\"property\":\"categoryid\",\"cp\":\"in\",\"value\":[9133],\"nests\":[]}\nrefresh billlistap"), text);
    }
}
