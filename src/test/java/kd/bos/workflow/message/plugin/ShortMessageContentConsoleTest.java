package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The SMS content page shows the template of the current language and returns it once every variable has a value. */
class ShortMessageContentConsoleTest {

    @Test
    void returnsTheTemplateOnceEveryVariableIsFilled() throws Exception {
        String value = "{\"smstpl\":{\"zh_CN\":\"SMS01\"},\"msgcontent\":{\"zh_CN\":\"Bill_${no}_waits\"},"
            + "\"variableSetting\":{\"zh_CN\":\"[{\\\"smstplvariablename\\\":\\\"no\\\",\\\"smstplvariabledesc\\\":\\\"Bill_number\\\"}]\"}}";
        String text = ConsoleRun.text(ConsoleRun.run("open wf_smscontent entityNumber=er_tripbill FROM=MSG value='" + value + "'",
            "click confirm", "set smstplvariablevalue \"{billno}\" 0", "click confirm"));
        assertTrue(text.contains("setValue smstpl SMS01\nsetValue msgcontent Bill_${no}_waits\n"), text);
        assertTrue(text.contains("showTipNotification 请录入系统当前语种“变量值”内容。"), text);
        assertTrue(text.contains("returnDataToParent {") && text.contains("\"smstpl\":{\"zh_CN\":\"SMS01\"}")
            && text.contains("\\\"smstplvariablevalue\\\":\\\"{billno}\\\"") && text.endsWith("close"), text);
    }
}
