/*
 * Opens the light subject editor for wf_leavebill, feeds two expression-editor callbacks whose
 * prop carries a JSON string, and checks the content field and the data returned on confirm.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The subject editor: expressions picked in the expression editor are appended with their names; OK returns the text. */
class WfLightBillSubjectConsoleTest {

    @Test
    void appendsPickedExpressionsAndReturnsTheSubject() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_billsubject_light entityNumber=wf_leavebill",
            "click insertexpression",
            "callback insertexpression {\"expression\":\"billno\",\"prop\":\"{\\\"name\\\":\\\"Bill no\\\",\\\"sample\\\":\\\"B001\\\"}\"}",
            "callback insertexpression {\"expression\":\"amount\",\"prop\":\"{\\\"name\\\":\\\"Amount\\\"}\"}",
            "click confirm"));
        assertTrue(text.contains("showForm wf_valueexpression") && text.contains("callback=insertexpression"), text);
        // Each pick appends its name, a colon and {expression}, with a slash between picks. Only
        // the first prop has a sample, so the returned sample holds billno with B001 alone.
        assertTrue(text.contains("setValue content Bill no：{billno}/Amount：{amount}"), text);
        assertTrue(text.endsWith("returnDataToParent {\"customSubject\":\"Bill no：{billno}/Amount：{amount}\","
            + "\"sample\":\"{\\\"billno\\\":\\\"B001\\\"}\"}\nclose"), text);
    }
}
