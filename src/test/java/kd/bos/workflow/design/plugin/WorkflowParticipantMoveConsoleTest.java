/*
 * Starts a designer whose audit node has two person participants, 3001 then 3002. The test moves
 * the second row up in the panel and checks the order the node stores.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The node's participant panel: moving a participant row up changes the order the node keeps. */
class WorkflowParticipantMoveConsoleTest {

    private static final String OPEN =
        "open wf_participant_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void participantMovedUpComesFirstInTheNode() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace("'name':'Manager'",
            "'name':'Manager','participant':{'participant':[{'property':'participant','type':'person','value':'3001','showtext':'Zhang'},"
                + "{'property':'participant','type':'person','value':'3002','showtext':'Li'}]}"))) {
            // Row 1 must be selected before moveentryup, which acts on the selected row.
            designer.run(OPEN, "row participant_entryentity 1", "op moveentryup");
            String participants = JSON.toJSONString(DesignerNode.props(designer, "audit").get("participant"));
            // The non-negative check keeps a missing 3002, whose index would be -1, from passing
            // as coming first.
            assertTrue(participants.indexOf("3002") >= 0 && participants.indexOf("3002") < participants.indexOf("3001"), participants);
        }
    }
}
