/*
 * Drives the seeded expense claim model 100000960001 by console commands through the model list,
 * the designer and its property panels. The tests check the printed output and, for publishing,
 * the store. DESIGNER holds the steps that open this model in the designer, and withDesigner puts
 * them in front of a test's own commands. reopened adds edits to a panel, saves, opens the model
 * again and returns only the output of the reopened designer. Tests that create lasting rows, a
 * process definition or a node template, remove them in finally blocks.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * data/'s process model (the expense claim's) is listed, loads in the designer, saves, publishes as a process definition, its
 * audit node saved as a node template through its basic info dialog opens in the template's properties page and the toolbox
 * offers it, its process panel shows its bill and
 * organisation, its audit node offers data/'s message channels, keeps an added message's receiver and edits its chosen
 * participant, and its submit node offers the bill's operations and its subject's timings.
 */
class DefaultModelDesignerConsoleTest {

    @Test
    void dataModelOpensAndSaves() throws Exception {
        // The designer is opened directly by id and then loaded. The last command opens the
        // message settings panel of the audit node.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "open wf_designer_parent_page",
            "open ide_workflowdesigner id='100000960001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}", "item item_save",
            "open wf_msgnotify_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel"));
        // The list must show the key Proc_claim, and the loaded diagram must contain the audit
        // node; its attribute quotes appear escaped in the output.
        assertTrue(text.contains("\"key\":\"Proc_claim\"") && text.contains("value=\\\"Manager approval\\\" style=\\\"AuditTask\\\""), text);
        assertTrue(text.contains("showSuccessNotification 保存成功。"), text);
        // The notify type combo must list the three message channels.
        assertTrue(text.contains("setComboItems inmsg_notifytype [\"mc:消息中心\",\"sms:短信\",\"email:邮件\"]"), text);
    }

    /**
     * Opens the list, selects the model, edits it, lets the designer show and loads its data.
     * Elements 2 to 5 are reused later to reopen the model after a save.
     */
    private static final String[] DESIGNER = {"open wf_model", "list", "select 100000960001", "item baredit", "shown",
        "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}"};

    /**
     * Stream.concat keeps order, so the designer is open before any of the test's commands run.
     */
    private static String[] withDesigner(String... commands) {
        return java.util.stream.Stream.concat(java.util.Arrays.stream(DESIGNER), java.util.Arrays.stream(commands)).toArray(String[]::new);
    }

    /** A message row added with the grid's add-row button keeps the receiver picked in its dialog, after save and reopen. */
    @Test
    void addedMessageKeepsItsReceiver() throws Exception {
        // The first command switches the designer to the audit node; the second opens its message
        // tab, where wf_msgnotify_configure is then addressed.
        String[] panel = {"invoke workflowdesigner change ide_workflowdesigner AuditTask audit {}", "in wf_audittask_propconf tab tabap tab_msg"};
        // Adds a message row, picks person 1002 as receiver through the participant callback,
        // confirms and saves. It then reopens the model and the same tab.
        String text = ConsoleRun.text(ConsoleRun.run(withDesigner(panel[0], panel[1], "in wf_msgnotify_configure click btn_outmsg_add",
            "in wf_msgnotify_configure click sv_outmsg_receiver", "in wf_msgnotify_configure shown", "click add_participant",
            "callback add_participant {\"type\":\"person\",\"value\":\"1002\"}", "click btnok", "close",
            "item item_save", "close", DESIGNER[2], DESIGNER[3], DESIGNER[4], DESIGNER[5], panel[0], panel[1])));
        // Only the output after the last opening of the message panel comes from the reopened
        // designer, so the receiver must appear there.
        String reopened = text.substring(text.lastIndexOf("open wf_msgnotify_configure"));
        // The added row gets send event end; after the reopen the receiver 1002 is shown by the
        // name Team Lead.
        assertTrue(text.contains("setValue outmsg_sendevt end 0") && reopened.contains("setValue sv_outmsg_receiver 人员：Team Lead 0"), text);
    }

    /** The participant chosen on the wizard's person step is ticked when the row is edited, so OK keeps it. */
    @Test
    void chosenParticipantIsTickedWhenEdited() throws Exception {
        String panel = "open wf_participant_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";
        // The wizard takes the first normal participant type, steps to the person step and selects
        // 1002. The panel is then reopened and its first participant row edited.
        String text = ConsoleRun.text(ConsoleRun.run(withDesigner(panel, "click buttonap_add", "shown", "in wf_part_type_new row normal_entryentity 0",
            "click btnnext", "select 1002", "click btnok", "close", panel, "row participant_entryentity 0", "click btn_edit_all", "shown", "list", "click btnok")));
        String edited = text.substring(text.lastIndexOf("open wf_participant_assist_new"));
        assertTrue(edited.contains("select 1002\n") && edited.contains("\"name\":\"Team Lead\""), edited);
        // The edited row must still hold person 1002, and the message that no participant is set
        // must not appear.
        assertTrue(edited.contains("\"type\":\"person\",\"value\":\"1002\"") && !edited.contains("未设置具体的参与人"), text);
    }

    @Test
    void submitNodeOffersTheBillsOperations() throws Exception {
        // Switches first to the process cell node_1, then to the submit task. It then opens that
        // task's operation picker and the bill subject picker of its basic info tab.
        String text = ConsoleRun.text(ConsoleRun.run(withDesigner("invoke workflowdesigner change ide_workflowdesigner Diagram node_1 {}",
            "invoke workflowdesigner change ide_workflowdesigner UserTask submit {}", "in wf_usertask_propconf click participant_operation",
            "in wf_usertask_propconf shown", "in wf_usertask_propconf tab tabap tabpageap", "in wf_basicinfo_configure click billsubject",
            "in wf_basicinfo_configure shown")));
        // The submit operation is filled in at row 1, and the operation grid shows a selection
        // checkbox.
        assertTrue(text.contains("setValue FCode submit 1") && text.contains("updateControlMetadata entryentity {\"selchexkbox\":true"), text);
        assertTrue(text.contains("setValue entrabillname Expense claim\nsetValue orgunitid {\"dataEntityType\":{\"alias\":\"bos_org\""), text);
        // The subject's timing combo offers a single timing.
        assertTrue(text.contains("setComboItems timing [\"normal:进入节点时\"]"), text);
    }

    @Test
    void publishedModelIsAProcessDefinition() throws Exception {
        // The same key filter finds the definitions to check and the rows to remove afterwards.
        QFilter[] ofModel = {new QFilter("key", "=", "Proc_claim")};
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "select 100000960001", "item baredit", "shown",
                "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}", "item item_publish", "shown",
                "click btnok", "close"));
            assertTrue(text.contains("showSuccessNotification 发布成功。"), text);
            List<DynamicObject> definitions = MemoryStore.find("wf_processdefinition", ofModel);
            assertEquals(1, definitions.size(), text);
            // A single publish of this model yields version 1.
            assertEquals("1", definitions.get(0).getString("version"));
            text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition", "list", "select " + definitions.get(0).getPkValue(),
                "item barprocesssalution", "shown"));
            // The definition keeps the model's bill name, organisation, type and category, along
            // with version 1.
            assertTrue(text.contains("\"entrabillname\":\"Expense claim\",\"orgunitid\":100000,\"type\":\"AuditFlow\",\"categoryid\":100000990001,\"version\":\"1\""), text);
            assertTrue(text.contains("setValue number default") && !text.contains("error"), text);
        } finally {
            // Cleanup runs even if an assertion fails. Each definition's dynamic config rows go
            // first, then the definitions; finally the model's version is set to null.
            for (DynamicObject definition : MemoryStore.find("wf_processdefinition", ofModel)) {
                MemoryStore.delete("wf_processdynamicconfig", new QFilter[] {new QFilter("processdefinitionid", "=", definition.getPkValue())});
            }
            MemoryStore.delete("wf_processdefinition", ofModel);
            MemoryStore.findById("wf_model", 100000960001L).set("version", null);
        }
    }

    @Test
    void auditNodeTemplateOpensItsProperties() throws Exception {
        try {
            // savevector stores the audit node as template MyAudit in group 100000970001. The
            // library then opens its properties, the toolbox settings select it, and a new
            // designer is opened.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "select 100000960001", "item baredit", "shown",
                "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
                "invoke workflowdesigner change ide_workflowdesigner AuditTask audit {}", "in wf_audittask_propconf click savevector",
                "in wf_audittask_propconf shown", "set nodenumber MyAudit", "set nodename Mine", "set nodegroup 100000970001", "click btnok", "close",
                "open wf_nodetemplatelibrary", "link properties 0", "shown", "open wf_nodeworkboxconfig", "state nodeselection [{\"id\":\"MyAudit\"}]",
                "click btnok", "open ide_workflowdesigner model_type=WorkflowModel"));
            // The template's properties must open in the audit panel with wf_nodeconfigview as
            // designer, and without the message about a missing model.
            assertTrue(text.contains("showForm wf_audittask_propconf {\"designer_formId\":\"wf_nodeconfigview\"") && !text.contains("请检查是否存在对应模型"), text);
            // The toolbox tree must list the template under group_mynodes with its name Mine.
            assertTrue(text.contains("nodeselection [{\"children\":[{\"children\":[],\"id\":\"MyAudit\",\"text\":\"Mine\"}],\"id\":\"group_mynodes\""), text);
            // data/'s toolbox takes the template the user chose, and the designer's node panel offers it.
            assertTrue(text.contains("showNodePanel [[{\"nodeItems\":[{\"template\":\"MyAudit\"") && !text.contains("error"), text);
        } finally {
            // Deleting by number in finally keeps the template out of later runs even when an
            // assertion fails.
            MemoryStore.delete("wf_nodetemplate", new QFilter[] {new QFilter("number", "=", "MyAudit")});
        }
    }

    /** The node's (or process's) panel tab, edited on data/'s model, saved and reopened: the actions from the reopened designer on. */
    private static String reopened(String cell, String tab, String... edits) throws Exception {
        // panel[0] switches the designer to the cell and panel[1] opens the tab; both run again
        // after the reopen so the saved values are printed once more.
        String[] panel = {"invoke workflowdesigner change ide_workflowdesigner " + cell + " {}", tab};
        String[] save = {"item item_save", "close", DESIGNER[2], DESIGNER[3], DESIGNER[4], DESIGNER[5], panel[0], panel[1]};
        String[] all = java.util.stream.Stream.of(panel, edits, save).flatMap(java.util.Arrays::stream).toArray(String[]::new);
        String text = ConsoleRun.text(ConsoleRun.run(withDesigner(all)));
        // Each call must report a successful save and no error before its output is cut.
        assertTrue(text.contains("showSuccessNotification 保存成功。") && !text.contains("error"), text);
        // Cutting at the last designer opening drops the values typed before the save, so callers
        // see only what was loaded back.
        return text.substring(text.lastIndexOf("open ide_workflowdesigner"));
    }

    /** Rows added with a grid's add-row button (process variables, process plugins, extend buttons, time controls) are kept. */
    @Test
    void addedGridRowsAreKept() throws Exception {
        // Four separate runs on the same model, one per grid: process variables, process plugins,
        // the audit node's extend buttons and the submit node's time controls.
        String text = reopened("Diagram node_1", "in wf_process_propconf tab tabap processvariable_tab", "in wf_process_variable op newentry",
            "in wf_process_variable click variables_name", "in wf_process_variable shown", "row entryentity 0", "click btnok", "close");
        assertTrue(text.contains("setValue variables_name bizApplier 0"), text);
        text = reopened("Diagram node_1", "in wf_process_propconf tab tabap processcontrol_tab", "in wf_process_control op newentry_plugin",
            "in wf_process_control row plugin 0", "in wf_process_control click sv_plugin_implementation",
            "in wf_process_control callback externalInterface \"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.my.EndPlugin\\\"}\"");
        assertTrue(text.contains("setValue sv_plugin_implementation kd.my.EndPlugin 0"), text);
        text = reopened("AuditTask audit", "in wf_audittask_propconf tab tabap tab_nodecontrol", "in wf_audittask_nodecontrol set extendbtnswhenmatch true",
            "in wf_audittask_nodecontrol op newentry_extendbtns", "in wf_audittask_nodecontrol set extendbtns_btnname Print 0");
        assertTrue(text.contains("setValue extendbtns_btnname Print 0"), text);
        text = reopened("UserTask submit", "in wf_usertask_propconf tab tabap tab_nodecontrol", "in wf_nodecontrol_configure op newentry",
            "in wf_nodecontrol_configure set timecontrols_controltype timeout 0", "in wf_nodecontrol_configure set timecontrols_duration 2 0");
        assertTrue(text.contains("setValue timecontrols_controltype timeout 0") && text.contains("setValue timecontrols_duration 2 0"), text);
    }

    /** data/'s administrator may export the designer's chart as an image. */
    @Test
    void chartExportsAsImage() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(withDesigner("item exportimage")));
        // The exported image is named after the model key Proc_claim.
        assertTrue(text.contains("invokeControlMethod workflowdesigner exportImage [[{\"fileName\":\"Proc_claim\"}]]"), text);
    }
}
