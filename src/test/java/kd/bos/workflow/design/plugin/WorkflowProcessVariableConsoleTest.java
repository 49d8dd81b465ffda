/*
 * Drives the process variable page through a DesignerConsole text session and checks the command
 * lines the page prints. Each test builds a designer whose graph holds one string variable v1 with
 * a chosen name. It then opens the page with OPEN, selects row 0 and clicks a cell. The page
 * answers with a showForm line that names a callback key, and the test feeds that callback's JSON
 * back and looks for the setValue lines it causes. The variable's name decides which dialog the
 * default-value cell opens.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The process variable page (a tab of the process property page): inner variable names, expression defaults, the task group-by
 * default and the HR scheme default that refreshes the designer's stencils.
 */
class WorkflowProcessVariableConsoleTest {

    /**
     * Every test starts with this command; the stencil, designer form and model type make the page
     * act as a tab of the workflow designer, and the model type is expected again in the
     * inner-variable picker's parameters.
     */
    private static final String OPEN =
        "open wf_process_variable itemId=node_1 stencil_type=BPMNDiagram designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    private static DesignerConsole designer(String name) throws Exception {
        // Splices a variableGroup in right after the stock graph's orgUnitId entry. String.replace
        // returns the graph unchanged when that text is absent, so if graph() stops containing it
        // the designer has no variable and row 0 has nothing to select.
        return new DesignerConsole(DesignerConsole.graph().replace("'orgUnitId':'100000'", "'orgUnitId':'100000','variableGroup':{'variables':"
            + "[{'id':'v1','name':'" + name + "','description':'','type':'string','defaultvalue':''}]}"));
    }

    @Test
    void innerVariablePickedNamesTheRow() throws Exception {
        try (DesignerConsole designer = designer("")) {
            // Clicking the name cell of row 0 opens the fixed inner-variable picker, whose reply
            // must come back under the key variables_name.
            List<String> lines = designer.run(OPEN, "row variables 0", "click variables_name");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_process_innervariable") && l.contains("\"modelType\":\"WorkflowModel\"")
                && l.endsWith("callback=variables_name")), lines.toString());
            // Replays the picker's reply: variablesId is written to the name column and
            // variablesName to the description, both on row 0.
            lines = designer.run("callback variables_name {\"variablesId\":\"bizApplier\",\"variablesName\":\"Applier\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue variables_name bizApplier 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue variables_description Applier 0")), lines.toString());
        }
    }

    @Test
    void defaultValueIsAnExpressionOfTheBill() throws Exception {
        try (DesignerConsole designer = designer("bizApplier")) {
            // With the name bizApplier, the default-value cell opens the value-expression dialog
            // bound to the bill entity er_expense with filter F7 and callback key valueExpression.
            List<String> lines = designer.run(OPEN, "row variables 0", "click variables_defaultvalue");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_valueexpression") && l.contains("\"entityNumber\":\"er_expense\"")
                && l.contains("\"filter\":\"F7\"") && l.endsWith("callback=valueExpression")), lines.toString());
            // The reply's prop is itself a JSON string, hence the doubled escaping inside the
            // outer JSON.
            lines = designer.run("callback valueExpression {\"prop\":\"{\\\"valuetype\\\":\\\"BasedataProp\\\",\\\"hasquotes\\\":false}\","
                + "\"expression\":\"bill.applier\"}");
            // The expression is stored wrapped as ${bill.applier}, and after this BasedataProp
            // reply the row's type, string in the graph, is set to number.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue variables_defaultvalue ${bill.applier} 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue variables_type number 0")), lines.toString());
        }
    }

    @Test
    void taskGroupByDefaultKeepsItsSetting() throws Exception {
        try (DesignerConsole designer = designer("taskGroupBy")) {
            // The name taskGroupBy makes the same cell open the to-do grouping dialog instead of
            // the expression dialog.
            List<String> lines = designer.run(OPEN, "row variables 0", "click variables_defaultvalue");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_tohandle_groupby") && l.endsWith("callback=taskGroupBy")), lines.toString());
            lines = designer.run("callback taskGroupBy {\"showinfo\":\"By bill\",\"groupby\":\"bill\"}");
            // The readable showinfo goes into the default-value cell, printed without a row index,
            // while the whole setting is kept as JSON in variables_grouprealvalue of row 0, keys
            // in groupby then showinfo order.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue variables_defaultvalue By bill")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue variables_grouprealvalue {\"groupby\":\"bill\",\"showinfo\":\"By bill\"} 0")),
                lines.toString());
        }
    }

    @Test
    void hrSchemeDefaultRefreshesTheDesignerStencils() throws Exception {
        try (DesignerConsole designer = designer("hr_scheme")) {
            // Only the page is opened; the default is set directly below, with no dialog in
            // between.
            designer.run(OPEN);
            // Setting the hr_scheme variable's default to scheme2 must make the page call
            // showNodePanel on the workflowdesigner control, printed on a line tagged with the
            // ide_workflowdesigner page.
            List<String> lines = designer.run("set variables_defaultvalue scheme2 0");
            assertTrue(lines.stream().anyMatch(l -> l.contains("[ide_workflowdesigner-") && l.contains("invokeControlMethod workflowdesigner showNodePanel")),
                lines.toString());
        }
    }
}
