/*
 * Drives a node's message panel opened beside the designer through a shared DesignerConsole. The
 * helpers build the panel's open command for a chosen node and a two-node graph whose first node
 * already has one out-message. Each test runs several steps on the same console, so callbacks
 * answer dialogs opened by earlier runs. The results are checked in both the panel output and the
 * designer's graph model, read through the panel's parent view.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/**
 * The node's message panel opened beside the designer: a message copied on one node is pasted on another, receivers are picked
 * and the content is edited.
 */
class WorkflowMsgNotifyConfigureConsoleTest {

    /**
     * Builds the command that opens the message panel for the given node id as an AuditTask of a
     * WorkflowModel in ide_workflowdesigner.
     */
    private static String open(String node) {
        return "open wf_msgnotify_configure itemId=" + node + " stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";
    }

    /**
     * Adds an audit2 node named Director to the base graph, then edits the graph text by plain
     * replacement. The Manager node gets a bill and one out-message m1 with content Done. Director
     * gets only the bill, so it starts with no messages and is the paste target. If the searched
     * text is not present, replace changes nothing and the graph keeps its defaults.
     */
    private static DesignerConsole designer() throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.node("audit2", "AuditTask", "Director"))
            .replace("'name':'Manager'", "'name':'Manager','entityNumber':'er_expense',"
                + "'outMsg':[{'id':'m1','sendevt':'end','notifytype':'mc','content':'Done'}]")
            .replace("'name':'Director'", "'name':'Director','entityNumber':'er_expense'"));
    }

    @Test
    void copiedMessageIsPastedOnAnotherNode() throws Exception {
        try (DesignerConsole designer = designer()) {
            // Copy works on the current row, so "row outmsg 0" must come before the copy click.
            List<String> lines = designer.run(open("audit"), "row outmsg 0", "click btn_outmsg_copy");
            assertTrue(lines.stream().anyMatch(l -> l.contains("setComboItems inmsg_messagetype [") && l.contains("\"notify:通知\"")), lines.toString());
            // Opening the panel also fills the in-message combos. The send events for in-messages
            // are exactly these three, in this order.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("inmsg_sendevt [\"start:进入节点时\",\"taskReceived:接收任务时\",\"reject:驳回进入节点时\"]"))
                && lines.stream().anyMatch(l -> l.contains("inmsg_messagetype [\"todo:待办\",")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 复制成功。")), lines.toString());
            // Paste happens in a new panel on audit2 in the same console, so the copied message
            // must survive the first panel. It lands as row 0 with content Done.
            lines = designer.run(open("audit2"), "click btn_outmsg_paste");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sv_outmsg_content Done 0")), lines.toString());
        }
    }

    @Test
    void pickedReceiversAreKeptWithTheMessage() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(open("audit"), "row outmsg 0", "click sv_outmsg_receiver");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodemes_receiver") && l.contains("\"itemId\":\"audit\"")
                && l.endsWith("callback=out_add_participant")), lines.toString());
            // The receivers arrive as a JSON string nested inside the callback JSON, hence the
            // doubled escaping. The panel parses it and shows it as a list in row 0.
            lines = designer.run("callback out_add_participant {\"receivers\":\"[{\\\"type\\\":\\\"person\\\",\\\"value\\\":\\\"3001\\\"}]\"}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue outmsg_receiver [{\"type\":\"person\",\"value\":\"3001\"}] 0")),
                lines.toString());
            // Reads the node's stored properties from the designer control, to show that the
            // receiver was written into the graph and not only shown in the panel.
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            String node = JSON.toJSONString(control.getGraphModel().getCellProperties("audit"));
            assertTrue(node.contains("\"receiver\":[{") && node.contains("\"value\":\"3001\""), node);
        }
    }

    @Test
    void editedContentIsShownAndKeptWithTheMessage() throws Exception {
        try (DesignerConsole designer = designer()) {
            // Clicking the content field opens wf_msgcontent. The callback then returns a title
            // and a content, which fill the subject and content of row 0.
            List<String> lines = designer.run(open("audit"), "row outmsg 0", "click sv_outmsg_content");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_msgcontent") && l.endsWith("callback=sv_outmsg_content")), lines.toString());
            lines = designer.run("callback sv_outmsg_content {\"title\":\"Approved\",\"content\":\"Claim passed\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sv_outmsg_content Claim passed 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sv_outmsg_notifysubject Approved 0")), lines.toString());
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            String node = JSON.toJSONString(control.getGraphModel().getCellProperties("audit"));
            assertTrue(node.contains("\"content\":\"Claim passed\""), node);
        }
    }

    @Test
    void newOutgoingMessageKeepsItsTypeOnReopen() throws Exception {
        try (DesignerConsole designer = designer()) {
            // Adds a new out-message row and closes the panel. The reopen in the next run shows
            // the new row at index 1, after m1 at index 0.
            designer.run(open("audit"), "op newentry_outmsg", "close");
            List<String> lines = designer.run(open("audit"));
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue outmsg_messagetype notify 1")), lines.toString());
        }
    }

    /** An SMS-only message's content page picks a stored SMS template (msg_smstpl list), which the node's message keeps. */
    @Test
    void smsMessagePicksAStoredTemplate() throws Exception {
        // Saves one SMS template and one message service config. The config's servicekey matches
        // the notifytype of the message built below, so that message is treated as SMS.
        kd.bos.stub.store.MemoryStore.save("msg_smstpl", kd.bos.stub.store.MemoryStore.fromJson("msg_smstpl", JSON.parseObject("{\"id\":18902,"
            + "\"number\":\"T21\",\"desc\":\"Hi_${u}\",\"type\":\"1\",\"data\":\"[{},{\\\"variable\\\":\\\"[{\\\\\\\"smstplvariablename\\\\\\\":\\\\\\\"u\\\\\\\"}]\\\"}]\"}")));
        kd.bos.stub.store.MemoryStore.save("wf_msgserviceconfig", kd.bos.stub.store.MemoryStore.fromJson("wf_msgserviceconfig",
            JSON.parseObject("{\"id\":18903,\"servicekey\":\"newshortMsg\",\"servicename\":\"SMS2\"}")));
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph().replace("'name':'Manager'",
            "'name':'Manager','entityNumber':'er_expense','outMsg':[{'id':'m1','sendevt':'end','notifytype':'newshortMsg'}]"))) {
            // The content page opens a picker for msg_smstpl. The list is shown and row 18902 is
            // picked before the picker closes, and then the template variable value is set in row
            // 0. confirm hands everything back to the panel.
            List<String> lines = designer.run(open("audit"), "row outmsg 0", "click sv_outmsg_content", "shown", "click smstpl", "shown", "list",
                "select 18902", "close",
                "set smstplvariablevalue \"{billno}\" 0", "click confirm", "close");
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            String node = JSON.toJSONString(control.getGraphModel().getCellProperties("audit"));
            // Passes only if the template number, the variable value and a listed row starting
            // with number T21 all appear.
            assertTrue(node.contains("T21") && node.contains("{billno}") && lines.stream().anyMatch(l -> l.contains("row {\"number\":\"T21\"")), node);
        }
    }
}
