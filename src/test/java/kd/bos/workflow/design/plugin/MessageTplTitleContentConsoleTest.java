/*
 * Drives the message title/content form through console commands and checks the recorded view
 * calls in order. Both tests share OPEN. It starts the form for an SMS notification with title T
 * and an empty content, so the first confirm always reaches the empty-content check.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The message title/content editor: the content is required; inserted expressions and the error message land in it; an SMS asks before returning. */
class MessageTplTitleContentConsoleTest {

    /**
     * The value is a title/content pair keyed by locale. Its empty zh_CN content is what makes the
     * first confirm refused.
     */
    private static final String OPEN = "open wf_msgcontent entityNumber=wf_leavebill showTitle=true notify=true channel=sms "
        + "value='{\"title\":{\"zh_CN\":\"T\"},\"content\":{\"zh_CN\":\"\"}}'";

    @Test
    void smsContentIsReturnedAfterTheLengthConfirm() throws Exception {
        // Step order matters. Confirm is refused on empty content, the expression callback fills
        // the content, and the error-message insert appends to it. Only the second confirm reaches
        // the SMS length question, which is answered Yes.
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click confirm", "click insertexpression",
            "callback insertexpression {\"expression\":\"billno\",\"prop\":\"{\\\"name\\\":\\\"Bill_no\\\"}\"}",
            "click inserterrormsg", "click confirm", "confirm smsContentSizeCallBack Yes"));
        assertTrue(text.contains("setValue title T\nsetValue content \n"), text);
        assertTrue(text.contains("showTipNotification 请录入系统当前语种“正文”内容。\nshowForm wf_valueexpression"), text);
        // The second setValue keeps the first value and adds {errmsg}, so inserting extends the
        // content rather than replacing it.
        assertTrue(text.contains("setValue content Bill_no：{billno}\nsetValue content Bill_no：{billno}{errmsg}\nshowConfirm "), text);
        // endsWith proves the data is returned only after the Yes answer, as the last step before
        // close.
        assertTrue(text.endsWith("callback=smsContentSizeCallBack\nreturnDataToParent {\"title\":{\"zh_CN\":\"T\"},"
            + "\"content\":{\"zh_CN\":\"Bill_no：{billno}{errmsg}\"}}\nclose"), text);
    }

    @Test
    void cancelClosesWithoutReturning() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "set content Draft", "click cancel"));
        // Nothing is returned: close follows the content change directly.
        assertTrue(text.endsWith("setValue content Draft\nclose"), text);
    }
}
