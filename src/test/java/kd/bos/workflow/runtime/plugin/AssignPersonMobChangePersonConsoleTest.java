/*
 * Opens the mobile assign page for bill 17801 of er_bill with one predicted node, then clicks
 * change-person and checks that a form is shown.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The mobile assign page's change-person loads the bill and opens the user picker for the node. */
class AssignPersonMobChangePersonConsoleTest {

    @Test
    void opensThePickerForTheBill() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("AssignPersonMobChangePersonConsoleTest",
            "open wf_assignperson_mob personscence=nextNode entityId=er_bill businesskey=\"17801\" "
                + "nextNodes='[{\"nodeId\":\"n2\",\"nodeName\":\"Manager\",\"assignee\":[1001],\"assigneeName\":\"Admin\"}]'",
            "click image_changeperson"));
        // The Chinese text is the message for failing to get the bill, so its absence shows that
        // the bill loaded before the picker opened.
        assertTrue(text.contains("showForm ") && !text.contains("获取单据失败"), text);
    }
}
