/*
 * Starts the launcher and opens the designer page from the console without calling loadData. The
 * recorded lines must show the node panel and the right panel's diagram configuration, and no
 * error notification. The test then fills the page's AI session with a system, a user and an
 * assistant message and fires compressContext through the console's reader. Afterwards the history
 * must hold only the system message, and the summary must carry the user's request.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.session.SessionContext;
import kd.bos.workflow.aimodeling.session.SessionManager;

/**
 * The process designer opened from the console builds its node panels; its chat then asks for the
 * conversation to be compressed (the launcher's LLM stand-in writes the summary).
 */
class WorkflowDesignerIDEConsoleTest {

    @Test
    void opensAndCompressesTheChatHistoryIntoTheModelsSummary() throws Exception {
        // Port 0 lets the server take any free port.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().execute("open ide_workflowdesigner id='1001' model_type=WorkflowModel");
            List<String> opened = ViewOut.lines();
            assertTrue(opened.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner showNodePanel")), opened.toString());
            assertTrue(opened.stream().anyMatch(l -> l.contains("updateControlMetadata rightpanel") && l.contains("diagram_configure")),
                opened.toString());
            assertTrue(opened.stream().noneMatch(l -> l.contains("showErrorNotification")), opened.toString());
            String pageId = launcher.getConsole().current().getPageId();
            SessionManager sessions = BpmnAgentFactory.getInstance().getSessionManager();
            // The session is keyed by the designer's page id, so the compressContext fired on that
            // page acts on this session.
            SessionContext session = sessions.getOrCreate(pageId);
            session.addSystemMessage("modeler");
            session.addUserMessage("add an approval node after the start");
            session.addAssistantMessage("added node UserTask1");
            // The session is saved before the event is fired, and the result is read back
            // afterwards through getSession.
            sessions.saveSession(session);

            // run reads one command per line from the reader. The trailing newline ends the single
            // command.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "custom wfdesign_chat fireCustomEvent [\"{\\\"eventName\\\":\\\"compressContext\\\"}\"]\n")));

            SessionContext compressed = sessions.getSession(pageId);
            List<LLMRequest.Message> history = compressed.getMessageHistory();
            // Only one message is left, and it is the system message. The user and assistant turns
            // must now live only in the summary.
            assertEquals(1, history.size(), history.toString());
            assertEquals("system", history.get(0).getRole());
            String summary = compressed.getSummary();
            assertTrue(summary != null && summary.contains("add an approval node"), String.valueOf(summary));
            // The summary must differ from this fixed text, so it has to come from the
            // conversation itself.
            assertNotEquals("对话历史摘要", summary);
        } finally {
            // The launcher is stopped even when an assertion fails, so its server never outlives
            // the test.
            launcher.stop();
        }
    }
}
