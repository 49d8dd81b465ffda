/*
 * Seeds two wf_function rows in different groups and starts a launcher. It drives the function
 * configure form by clicking each row's tree node and then OK, and reads the form's output from
 * ViewOut. The settings, store and launcher all live for this one test, and the finally block
 * clears the store and stops the launcher even when an assertion fails.
 */
package kd.bos.workflow.taskcenter.plugin.rule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The function picker lists the functions by group, describes the one clicked and returns it. */
class WfFunctionConfigConsoleTest {

    @Test
    void clickedFunctionIsDescribedAndReturned() throws Exception {
        // The port setting is made before the launcher is created and started.
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The dateformat row is in group Date with seq 2. It has a descname and return type
            // but no description, and the test expects it not to be described at all.
            MemoryStore.save("wf_function", MemoryStore.fromJson("wf_function", JSONObject.parseObject("{\"number\":\"dateformat\","
                + "\"name\":\"DateFormat\",\"groupid\":\"Date\",\"seq\":2,\"descname\":\"DateFormat(date, pattern)\",\"returntype\":\"Text\"}")));
            // The quadruple backslash in Java becomes a JSON "\\n", which parses to a literal
            // backslash followed by n inside the description. The assertion below only matches the
            // text before it.
            MemoryStore.save("wf_function", MemoryStore.fromJson("wf_function", JSONObject.parseObject("{\"number\":\"count\","
                + "\"name\":\"Count\",\"groupid\":\"Collection\",\"seq\":1,\"description\":\"Counts the rows.\\\\nEmpty gives 0.\","
                + "\"descname\":\"Count(collection)\",\"returntype\":\"Integer\"}")));
            ViewOut.clear();
            // The tree node arguments pair a group key prefixed grup. with a function key prefixed
            // func. The dateformat click comes first, so any text it produced would show up ahead
            // of the Count output.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_function_configure currentProp='{\"name\":\"amount\"}'\n"
                + "invoke functiontree treeNodeClick grup.Date func.dateformat\n"
                + "invoke functiontree treeNodeClick grup.Collection func.count\nclick btnok\nquit\n")));
            List<String> lines = ViewOut.lines();
            // dateformat is left out unless the opener asks for it (showDateFormat), so clicking it describes nothing.
            assertTrue(lines.stream().noneMatch(l -> l.contains("DateFormat")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText funcname Count(collection)")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText returntype 返回值：Integer")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue funcdesc Counts the rows.")), lines.toString());
            // The return must be the second-to-last output line, so exactly one more line follows
            // it after the OK click. The payload is a JSON array holding only the clicked function
            // number.
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent [\"count\"]"), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
