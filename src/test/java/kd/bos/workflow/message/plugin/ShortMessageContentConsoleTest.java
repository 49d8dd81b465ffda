/*
 * Opens the SMS content page with a value holding one zh_CN template, its content and one
 * variable. A confirm with an empty variable value is refused, and once the value is filled the
 * page returns the whole value to its parent and closes. Switching the locale clears the fields
 * and the variable list, and switching back restores that language's template. A template set
 * under another locale is kept beside the first.
 */
package kd.bos.workflow.message.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The SMS content page shows the template of the current language, keeps each language's template apart, and returns them once every variable has a value. */
class ShortMessageContentConsoleTest {

    /**
     * Each part of the value is a map by language; variableSetting holds, as a JSON string, the
     * list of variable names and descriptions.
     */
    private static final String VALUE = "{\"smstpl\":{\"zh_CN\":\"SMS01\"},\"msgcontent\":{\"zh_CN\":\"Bill_${no}_waits\"},"
            + "\"variableSetting\":{\"zh_CN\":\"[{\\\"smstplvariablename\\\":\\\"no\\\",\\\"smstplvariabledesc\\\":\\\"Bill_number\\\"}]\"}}";

    @Test
    void returnsTheTemplateOnceEveryVariableIsFilled() throws Exception {
        // The first confirm is made with the variable no still empty and must be refused.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_smscontent entityNumber=er_tripbill FROM=MSG value='" + VALUE + "'",
            "click confirm", "set smstplvariablevalue \"{billno}\" 0", "click confirm"));
        // Opening fills the template number and content from the zh_CN entries of the value.
        assertTrue(text.contains("setValue smstpl SMS01\nsetValue msgcontent Bill_${no}_waits\n"), text);
        // The refusal asks for the variable value of the current language.
        assertTrue(text.contains("showTipNotification 请录入系统当前语种“变量值”内容。"), text);
        // The returned data keeps the template map and embeds the entered value {billno} in the
        // variable string, and the page closes afterwards.
        assertTrue(text.contains("returnDataToParent {") && text.contains("\"smstpl\":{\"zh_CN\":\"SMS01\"}")
            && text.contains("\\\"smstplvariablevalue\\\":\\\"{billno}\\\"") && text.endsWith("close"), text);
    }

    @Test
    void keepsEachLanguagesTemplate() throws Exception {
        // SMS02 is set only while en_US is the locale, and the zh_CN variable is filled after
        // switching back.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_smscontent entityNumber=er_tripbill FROM=MSG value='" + VALUE + "'",
            "set locale en_US", "set smstpl SMS02", "set locale zh_CN", "set smstplvariablevalue \"{billno}\" 0", "click confirm"));
        // Changing the locale first clears the template, the content and the variable rows.
        assertTrue(text.contains("setValue locale en_US\nsetValue smstpl null\nsetValue msgcontent null\ndeleteEntryData variablelist"), text);
        // Coming back to zh_CN clears them again and then restores SMS01 from the kept zh_CN
        // template.
        assertTrue(text.contains("setValue locale zh_CN\nsetValue smstpl null\nsetValue msgcontent null\ndeleteEntryData variablelist\nsetValue smstpl SMS01"), text);
        // Both orders of the two languages are accepted, since the order of keys in the returned
        // JSON is not fixed.
        assertTrue(text.contains("\"smstpl\":{\"zh_CN\":\"SMS01\",\"en_US\":\"SMS02\"}") || text.contains("\"smstpl\":{\"en_US\":\"SMS02\",\"zh_CN\":\"SMS01\"}"), text);
    }
}
