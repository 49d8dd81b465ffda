/*
 * Sends two validateBasicInfo events to wf_aicreator through runIn against this test's data
 * folder. The code Proc_leave, which a stored model already holds, must be refused with a message,
 * and Proc_new must pass. The data folder is cleared before and after each test so rows written by
 * one run don't change the next.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.ConsoleRun;

/** The AI creator's basic-info check refuses a process code a stored model already holds and passes a new one. */
class AICreatorCodeUniqueConsoleTest {

    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear("AICreatorCodeUniqueConsoleTest");
    }

    private static String validate(String code) {
        // businessId reuses the code, so both fields change together between the two calls.
        String event = "{\"eventName\":\"validateBasicInfo\",\"eventData\":{\"processName\":\"Leave\",\"processCode\":\"" + code
            + "\",\"businessId\":\"" + code + "\",\"entraBill\":\"er_expense\",\"entraBillId\":\"er_expense\",\"orgUnitId\":\"100000\"}}";
        // fireCustomEvent takes a JSON array whose single element is the event as a string, so the
        // event text is escaped a second time.
        return "custom aicreator fireCustomEvent " + JSON.toJSONString(List.of(event));
    }

    @Test
    void existingCodeIsRefused() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("AICreatorCodeUniqueConsoleTest", "open wf_aicreator", validate("Proc_leave"),
            validate("Proc_new")));
        // endsWith requires the Proc_new success result to be the last output, after the refusal.
        assertTrue(text.contains("{\"eventName\":\"validateBasicInfoResult\",\"success\":false,\"message\":\"编码 Proc_leave 已存在。\"}")
            && text.endsWith("{\"eventName\":\"validateBasicInfoResult\",\"success\":true}"), text);
    }
}
