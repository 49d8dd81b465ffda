/*
 * Builds fireCustomEvent commands with event() and runs them in order on wf_ai_creator. First
 * comes validation with a bad code and then a good one, then startCreate with a description naming
 * the extractFlowInfo tool call and its JSON. manualCreate, sent with no data, is last. The checks
 * read the setData results and require the output to end with the wizard's showForm.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.ConsoleRun;

/**
 * The AI process creator page: basic info is validated, a description is parsed by the model (the
 * launcher's LLM stand-in answers with the extractFlowInfo tool call it names), manual creation opens
 * the wizard.
 */
class AICreatorFormConsoleTest {

    @Test
    void validatesParsesAndOpensTheWizard() throws Exception {
        // processCode "1bad" begins with a digit, which breaks the rule that a code must start
        // with a letter.
        JSONObject info = JSON.parseObject("{\"processCode\":\"1bad\",\"processName\":\"Leave\",\"businessId\":\"leave\","
            + "\"entraBill\":\"wf_leavebill\",\"entraBillId\":\"LEAVE01\",\"orgUnitId\":\"100000\"}");
        // event() serialises at once, so changing info on the next line does not alter bad.
        String bad = event("validateBasicInfo", info);
        info.put("processCode", "Proc_leave");
        String good = event("validateBasicInfo", info);
        JSONObject description = new JSONObject();
        description.put("description", "extractFlowInfo {\"basicInfo\":{},\"nodes\":[{\"id\":\"n1\",\"name\":\"Manager\"}],\"edges\":[]}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_ai_creator", bad, good, event("startCreate", description),
            event("manualCreate", null)));
        assertTrue(text.contains("setData aicreator {\"eventName\":\"validateBasicInfoResult\",\"success\":false,"
            + "\"message\":\"“流程编码”请使用字母、数字、下划线的组合方式，且必须以字母开头。\"}"), text);
        assertTrue(text.contains("setData aicreator {\"eventName\":\"validateBasicInfoResult\",\"success\":true"), text);
        // The parse result must report success and carry node n1 from the description's JSON.
        assertTrue(text.contains("{\"eventName\":\"aiParseResult\",\"success\":true") && text.contains("\"id\":\"n1\""), text);
        // The output must end with wf_modelwizard opened with empty params and the
        // wizardCloseCallback callback.
        assertTrue(text.endsWith("showForm wf_modelwizard {} callback=wizardCloseCallback"), text);
    }

    private static String event(String name, JSONObject data) {
        // JSONObject(true) keeps insertion order, so eventName is written before eventData.
        JSONObject event = new JSONObject(true);
        event.put("eventName", name);
        // With null data the eventData key is left out entirely, as manualCreate sends it.
        if (data != null) {
            event.put("eventData", data);
        }
        return "custom aicreator fireCustomEvent " + JSON.toJSONString(Collections.singletonList(event.toJSONString()));
    }
}
