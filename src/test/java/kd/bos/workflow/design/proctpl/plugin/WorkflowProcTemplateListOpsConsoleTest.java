/*
 * Runs four list operations against two stored templates: TPL1 is enabled, TPL2 is preset and
 * disabled. Enable on the preset template and modify on the enabled one are both refused and
 * cancelled. Copy opens the template form in copy mode. The number link opens the designer once a
 * permission grant is stored.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process template list: enabling a preset template and modifying an enabled one are refused; copy opens the copy dialog; the number link opens the designer. */
class WorkflowProcTemplateListOpsConsoleTest {

    /**
     * Both templates are stored before each test.
     */
    @BeforeEach
    void templates() {
        row("{\"id\":1,\"number\":\"TPL1\",\"enable\":true}");
        row("{\"id\":2,\"number\":\"TPL2\",\"enable\":false,\"preset\":true}");
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
        // perm_grant is cleared as well, because the link test stores a grant there.
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void enablingAPresetTemplateIsRefused() throws Exception {
        // Enabling a preset template is refused with a tip, and the enable operation is reported
        // as cancelled.
        List<String> lines = ConsoleRun.run("open wf_proctemplate_list", "select 2", "op enable");
        assertTrue(ConsoleRun.has(lines, "showTipNotification 编码为“TPL2”的流程模板为预置模板，不能启用或禁用。"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "operationCancelled enable"), lines.toString());
    }

    @Test
    void modifyingAnEnabledTemplateIsRefused() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_proctemplate_list", "select 1", "op modify");
        assertTrue(ConsoleRun.has(lines, "showTipNotification 不能修改已启用的模板。"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "operationCancelled modify"), lines.toString());
    }

    @Test
    void copyOpensTheCopyDialogOfTheSelectedTemplate() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_proctemplate_list", "select 1", "op copytpl"));
        // Copy opens wf_proctemplate with the source id and an isCopyTpl flag given as the string
        // "true", and returns through the copy callback.
        assertTrue(text.contains("showForm wf_proctemplate {\"id\":1,\"isCopyTpl\":\"true\"} callback=copy"), text);
    }

    private static void row(String json) {
        MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate", JSONObject.parseObject(json)));
    }

    @Test
    void numberLinkOpensTheTemplatesDesigner() throws Exception {
        // Template 3 is disabled; only this test stores it.
        row("{\"id\":3,\"number\":\"TPL3\",\"enable\":false}");
        // Stores a grant for user 1001 on wf_proctemplate; the appid and permitem values are used
        // exactly as written.
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_proctemplate\",\"permitem\":\"4715a0df000000ac\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_proctemplate_list", "link number 3"));
        assertTrue(text.contains("showForm wf_proctemplatedesigner") && text.contains("\"templateId\":\"3\""), text);
        // Once the designer form is shown, the list's own hyperlink handling is cancelled, and
        // that cancellation is the last line printed.
        assertTrue(text.endsWith("billListHyperLinkClickCancelled number"), text);
    }
}
