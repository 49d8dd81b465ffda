/*
 * Seeds execution, task, history and dynamic-resource rows in the in-memory store, then opens the
 * instance flowchart and uses its admin buttons on them. It checks that abandoning deletes the
 * instance's executions and tasks and records the reason. Suspend and its revoke flip
 * suspensionstate between 1 and 2. Skip on a suspended instance moves it once the user agrees.
 * Update-participants stays enabled until a dynamic participant is stored. Every row the test adds
 * is tracked and deleted after each test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance flowchart's admin buttons act on the instance in the store. */
class WorkflowViewFlowchartAdminConsoleTest {

    /**
     * Each entry holds the entity name and primary key of a row added by row, so removeRows can
     * delete exactly those rows.
     */
    private final List<Object[]> saved = new ArrayList<>();

    /**
     * Builds a row from JSON, saves it, and records its entity and key for cleanup. Only rows
     * added here are tracked.
     */
    private void row(String entity, String json) {
        DynamicObject row = MemoryStore.fromJson(entity, JSON.parseObject(json));
        MemoryStore.save(entity, row);
        saved.add(new Object[] {entity, row.getPkValue()});
    }

    /**
     * Deletes by id in each recorded entity, so rows the tested code created itself, such as the
     * history row, are not touched.
     */
    @AfterEach
    void removeRows() {
        for (Object[] row : saved) {
            MemoryStore.delete((String) row[0], new QFilter[] {new QFilter("id", "=", row[1])});
        }
    }

    @Test
    void abandonThroughTheOptionDialogEndsTheInstanceAndItsTasks() throws Exception {
        // The root execution 5301 and its child 5302 at audit, plus task 705301, make up the
        // instance the abandon must remove.
        row("wf_execution", "{\"id\":5301,\"processinstanceid\":5301,\"rootprocessinstanceid\":5301}");
        row("wf_execution", "{\"id\":5302,\"processinstanceid\":5301,\"activityid\":\"audit\"}");
        row("wf_task", "{\"id\":705301,\"processinstanceid\":5301,\"activityid\":\"audit\"}");

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5301\"",
            "item feiqi", "callback wf_adminabandon_option {\"abandonMessage\":{\"zh_CN\":\"stop\"}}");
        assertTrue(ConsoleRun.has(lines, "showForm wf_adminabandon_option {} callback=wf_adminabandon_option"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 强制终止成功。"), lines.toString());
        // Every execution and task of the instance is deleted, while the history row 5301 keeps
        // the abandon message as deletereason.
        assertNull(MemoryStore.findById("wf_execution", 5301L));
        assertNull(MemoryStore.findById("wf_execution", 5302L));
        assertNull(MemoryStore.findById("wf_task", 705301L));
        assertEquals("stop", MemoryStore.findById("wf_hiprocinst", 5301L).getString("deletereason"));
    }

    @Test
    void suspendAfterTheConfirmMarksTheInstanceSuspended() throws Exception {
        // suspensionstate 1 is the running state that suspend changes to 2.
        row("wf_execution", "{\"id\":5311,\"processinstanceid\":5311,\"suspensionstate\":\"1\"}");

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5311\"",
            "item suspend", "confirm suspend Yes");
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 流程挂起成功。"), lines.toString());
        assertEquals("2", MemoryStore.findById("wf_execution", 5311L).getString("suspensionstate"));
        // Revoked, the running instance's chart is refreshed, not taken for deleted.
        lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5311\"", "item barrevokesuspend");
        assertTrue(ConsoleRun.has(lines, "setEnable true [immediate,barprecomputator,suspend]") && !ConsoleRun.text(lines).contains("流程已删除"), lines.toString());
        // Revoking the suspension puts suspensionstate back from 2 to 1.
        assertEquals("1", MemoryStore.findById("wf_execution", 5311L).getString("suspensionstate"));
    }

    @Test
    void skipOnASuspendedInstanceJumpsOnceTheUserAgrees() throws Exception {
        // The instance is already suspended at audit, so the skip must first ask the user, through
        // the jumpSuspend confirm.
        row("wf_execution", "{\"id\":5321,\"processinstanceid\":5321,\"activityid\":\"audit\",\"suspensionstate\":\"2\"}");

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5321\"",
            "item skip", "callback wf_skipnode {\"id\":\"end\",\"srcId\":\"audit\",\"reason\":{\"zh_CN\":\"late\"}}",
            "confirm jumpSuspend Yes");
        assertTrue(ConsoleRun.has(lines, "callback=jumpSuspend"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 跳转成功。"), lines.toString());
        // After the user agrees, the execution's activityid moves from audit to the end node
        // chosen in the skip dialog.
        assertEquals("end", MemoryStore.findById("wf_execution", 5321L).getString("activityid"));
    }

    @Test
    void updateParticipantsStaysEnabledUntilTheSuspendedInstanceHasThem() throws Exception {
        // History row 5331 gives the instance its process definition, bill key and entity. The
        // suspended execution 5331 is what makes updating participants available.
        row("wf_hiprocinst", "{\"id\":5331,\"processdefinitionid\":6001,\"businesskey\":\"9001\",\"entitynumber\":\"er_expense\"}");
        row("wf_execution", "{\"id\":5331,\"processinstanceid\":5331,\"suspensionstate\":\"2\"}");
        String load = "invoke workflowdesigner loadData wf_viewflowchart {\"procInstId\":\"5331\"}";

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", load);
        // Loading may enable and disable the button more than once, so only the last setEnable for
        // updateprocinst counts.
        assertTrue(lastOf(lines, "[updateprocinst]").endsWith("setEnable true [updateprocinst]"), lines.toString());

        // A dynParticipant resource for the instance means it already has its participants, so the
        // reload must end with the button disabled.
        row("wf_dynamicresource", "{\"id\":85331,\"processinstanceid\":5331,\"type\":\"dynParticipant\"}");
        lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", load);
        assertTrue(lastOf(lines, "[updateprocinst]").endsWith("setEnable false [updateprocinst]"), lines.toString());
    }

    /**
     * Returns the last setEnable line that names the given control, or an empty string when there
     * is none. The empty result fails the endsWith checks and shows the lines in the message.
     */
    private static String lastOf(List<String> lines, String part) {
        String last = "";
        for (String line : lines) {
            if (line.contains("setEnable") && line.contains(part)) {
                last = line;
            }
        }
        return last;
    }
}
