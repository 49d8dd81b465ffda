/*
 * Starts one launcher for the whole class, attaches data-insight scheme numbers to two seeded
 * tasks and opens each task's approval page through the console. Task 100000700001 carries
 * advappschemes and keeps the default approval page. Task 100000700002 is switched to the
 * user-defined tiled page and carries scanalschemes. Each page must show the missing-configuration
 * tip and hide its own pair of controls.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * The approval pages look for the data-insight schemes the task's node names; the data-insight panel (an
 * external app) is not installed, so they tell the user its configuration is missing and keep the tabs hidden.
 */
class ApprovalAdvAppSchemeConsoleTest {
    /**
     * Shared by both tests: it is started once in start and stopped once in stop, so neither test
     * may depend on the other's page state.
     */
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        // The scheme numbers are set after start, on the tasks that the launcher loaded into the
        // store.
        MemoryStore.findById("wf_task", 100000700001L).set("advappschemes", List.of("BX_INSIGHT", "BX_TREND"));
        // The processing page decides which page the task opens, so the second test runs the tiled
        // layout.
        MemoryStore.findById("wf_task", 100000700002L).set("processingpage", "wf_approvalpage_udtile");
        MemoryStore.findById("wf_task", 100000700002L).set("scanalschemes", List.of("PO_CASE"));
    }

    @AfterAll
    static void stop() throws Exception {
        launcher.stop();
        MemoryStore.clear();
    }

    /**
     * Clears the output and runs the commands followed by close and quit, so the page is closed
     * and the console loop ends. It returns only the lines this run wrote.
     */
    private static List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nclose\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void approvalPageTellsTheInsightPanelIsMissing() throws Exception {
        List<String> lines = run("open wf_approvalpage_bac taskId=100000700001");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification “智能数据洞察”功能缺少配置，无法正常加载，请联系管理员更新环境。")), lines.toString());
        // The hidden keys come as one bracketed list, so both must appear together in a single
        // setVisible call.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [tabpageap_advappscheme,customcontrolap]")), lines.toString());
    }

    @Test
    void userDefinedLayoutTellsTheAnalysisPanelIsMissing() throws Exception {
        List<String> lines = run("open wf_approvalpage_udtile taskId=100000700002");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification “智能数据洞察”功能缺少配置，无法正常加载，请联系管理员更新环境。")), lines.toString());
        // The tiled page hides a different pair of keys, for its scan-analysis tab.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [tabpageap_advscanalscheme,customcontrolap_sce]")), lines.toString());
    }
}
