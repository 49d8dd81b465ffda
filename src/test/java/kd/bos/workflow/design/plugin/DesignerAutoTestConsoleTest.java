/*
 * Each test opens a fresh designer on model 1001 with an empty permission table. It runs a
 * designer action once without rights to see the refusal tip, then grants permission items and
 * runs the action again to see what it does. Grants land in the shared permission table and are
 * cleared when the console closes, so no test inherits another's rights.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Simulated testing, image export and save-as-template from the designer, each behind its permission. */
class DesignerAutoTestConsoleTest {

    @Test
    void autoTestSavesAndOpensTheTestInput() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> refused = designer.run("item item_autotest");
            assertTrue(refused.stream().anyMatch(l -> l.contains("showTipNotification 您没有流程的“模拟测试”权限")), refused.toString());
            // Simulated testing needs two grants here. The second is the same item the save test
            // grants, which fits the action saving before it opens the test input.
            DesignerConsole.grant("1//JGEENPGO0");
            DesignerConsole.grant("0=KX5+QVF5+R");
            List<String> lines = designer.run("click autotest");
            // The validate call carries an empty list of findings and S before the test input form
            // opens with the model id passed as a string.
            assertTrue(lines.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner validate [[],S]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showForm wf_testinginput {\"modelId\":\"1001\",\"sp\":\"workflowDesinger\"} callback=null")),
                lines.toString());
        }
    }

    @Test
    void exportImageNeedsItsPermission() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The same menu item runs twice. With no grant it must show the tip; after the grant
            // it must reach the designer control's exportImage.
            List<String> refused = designer.run("item exportimage");
            assertTrue(refused.stream().anyMatch(l -> l.contains("showTipNotification 您没有导出图片的权限")), refused.toString());
            DesignerConsole.grant("2V75SNJBBCG9");
            List<String> lines = designer.run("item exportimage");
            assertTrue(lines.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner exportImage")), lines.toString());
        }
    }

    @Test
    void saveAsTemplateOpensTheTemplateFormForTheModel() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> refused = designer.run("item saveastemplate");
            assertTrue(refused.stream().anyMatch(l -> l.contains("showTipNotification 您没有“存为模板”的权限")), refused.toString());
            DesignerConsole.grant("2WFFI0/LTYLT");
            List<String> lines = designer.run("item saveastemplate");
            // Here the model id is passed as a number, unlike the string id the test input form
            // gets.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_proctemplate") && l.contains("\"modelId\":1001")), lines.toString());
        }
    }
}
