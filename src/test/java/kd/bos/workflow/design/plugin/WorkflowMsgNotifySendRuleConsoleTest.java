/*
 * Picks the send rule of a node's out-message in the rule editor. The panel opens
 * wf_conditionrule_update with type msgSendRule. The returned rule's display text is shown in row
 * 0, and its expression is stored under the message's rule in the node.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The node's message panel: the send rule of an out-message is picked in the rule editor, shown in the row and kept with the message. */
class WorkflowMsgNotifySendRuleConsoleTest {

    private static final String OPEN =
        "open wf_msgnotify_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void sendRuleOfAnOutMessageIsShownAndKept() throws Exception {
        // The graph adds a flow f2 from audit to end. The Manager node is given one email
        // out-message by replacing its name text.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace("'name':'Manager'",
            "'name':'Manager','entityNumber':'er_expense','outMsg':[{'id':'m1','sendevt':'end','notifytype':'email','content':'Done'}]"))) {
            List<String> lines = designer.run(OPEN, "row outmsg 0", "click sv_outmsg_rule");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("\"type\":\"msgSendRule\"")
                && l.endsWith("callback=sv_outmsg_rule")), lines.toString());
            // The callback answers the rule editor opened by the previous run. showtext is
            // multilingual and its zh_CN text is what row 0 shows.
            lines = designer.run("callback sv_outmsg_rule {\"showtext\":{\"zh_CN\":\"Amount > 100\"},\"expression\":\"amount > 100\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sv_outmsg_rule Amount > 100 0")), lines.toString());
            // Serializes the node's outMsg list so the stored rule object and its expression can
            // be found in one string.
            String messages = JSON.toJSONString(DesignerNode.props(designer, "audit").get("outMsg"));
            assertTrue(messages.contains("\"rule\":{") && messages.contains("amount > 100"), messages);
        }
    }
}
