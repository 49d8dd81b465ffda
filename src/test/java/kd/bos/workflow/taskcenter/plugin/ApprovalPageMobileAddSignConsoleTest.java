/*
 * Saves definition 100000950001 with one countersigned audit node, then opens task 100000700002 on
 * the mobile page and walks through add-sign. The item opens the mobile add-sign page, whose
 * add-user flex opens the mobile user list. User 1002 is selected and a message typed, and
 * confirming the before-task choice with Yes closes the approval page. The task then records
 * addsignbefore and the chosen user. The store is cleared before and after.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Mobile approval page add-sign: a countersigning node offers add-sign under More; the mobile add-sign page adds a signer before the task. */
class ApprovalPageMobileAddSignConsoleTest {
    /**
     * The model has one AuditTask node marked countersigned, the node kind that offers add-sign.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance approval\",\"countersigned\":true}}]}";

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void addsASignerBeforeTheTask() throws Exception {
        MemoryStore.clear();
        DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
        definition.set("id", 100000950001L);
        definition.set("modeljson", MODEL);
        MemoryStore.save("wf_processdefinition", definition);
        List<String> lines = ConsoleRun.run("open wf_approvalpage_mob taskId=100000700002", "item btnaddsign", "shown",
            "click flex_adduser", "shown", "select 1002", "close",
            "set addsignmsg {\"zh_CN\":\"Please_check_the_budget\"}", "click confirm", "confirm addSignBeforeCallBack Yes", "close");
        // Add-sign is listed first among the page's dropdown items under More.
        assertTrue(has(lines, "\"dropdownItems\":[\"btnaddsign\","), lines.toString());
        assertTrue(has(lines, "showForm wf_addsignmobile {\"device\":\"mobile\",\"taskid\":\"100000700002\"")
            && has(lines, "callback=showAddSignPageCallBack"), lines.toString());
        assertTrue(has(lines, "showForm bos_moblistf7 {} callback=addUserCallBack"), lines.toString());
        // The add-sign page returns type 1 with the success flag to the approval page.
        assertTrue(has(lines, "returnDataToParent {\"addsigntype\":\"1\",\"addsignsucces\":\"addsignsucces\"}"), lines.toString());
        // The anchored regex requires the last line to be nothing but the mobile approval page
        // closing, with its numeric suffix.
        assertTrue(lines.get(lines.size() - 1).matches("\\[wf_approvalpage_mob-\\d+] close"), lines.toString());
        DynamicObject task = MemoryStore.findById("wf_task", 100000700002L);
        assertEquals("addsignbefore", task.getString("addsigntype"));
        // addsignuserids holds the selected user ids as longs, so the list compared against is
        // built from 1002L.
        assertEquals(List.of(1002L), task.get("addsignuserids"));
    }
}
