/*
 * Opens the filter-dimension dialog twice with the same preset. The first run confirms at once.
 * The second run first switches the setting type to 3 and then confirms with no expression.
 */
package kd.bos.workflow.management.plugin.basedatafiltertools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The filter-dimension dialog opens on the preset fixed value and returns it; an empty expression is refused. */
class FilterDimemsionsConsoleTest {

    @Test
    void returnsThePresetAndRefusesAnEmptyExpression() throws Exception {
        // radio_option 1 together with name_option and info_option presets a fixed value. The
        // dialog shows these in constant_field and constant_info, and confirm returns them as
        // showName and parseInfo with selectType 1.
        String open = "open wf_filter_dimensions filterdimension=bos_user entityNumber=er_bill radio_option=\"1\" name_option=Ann info_option=\"11\"";
        String text = ConsoleRun.text(ConsoleRun.run(open, "click confirm"));
        assertTrue(text.contains("setValue constant_field Ann\nsetValue constant_info 11\nsetVisible true [constant_field]"), text);
        assertTrue(text.endsWith("returnDataToParent {\"entityNumber\":\"bos_user\",\"parseInfo\":\"11\",\"selectType\":\"1\",\"showName\":\"Ann\"}\nclose"), text);

        text = ConsoleRun.text(ConsoleRun.run(open, "set settingtype \"3\"", "click confirm"));
        // Setting type 3 shows express_field instead. With nothing entered there, confirm stops at
        // a tip and returns no data.
        assertTrue(text.endsWith("setVisible true [express_field]\nshowTipNotification 选项不能为空。"), text);
    }
}
