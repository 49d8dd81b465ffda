/*
 * Checks the node template import info dialog. A template marked numberSame defaults to cover, an
 * unmarked one defaults to add, and OK returns a strategy for each number. The test grants library
 * permission, opens the dialog with three templates and a group-name map, changes T3 to ignore and
 * confirms. It then checks the first returnDataToParent line.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Import info of node templates: a template whose number exists defaults to cover, a new one to add; OK returns each number's strategy. */
class NodetTemplateImportInfoConsoleTest {

    @AfterEach
    void clear() {
        // The permission row is removed so it does not leak into other tests.
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void returnsTheStrategyOfEachTemplate() throws Exception {
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"4730fc9f000003ae\"}")));
        // Each template gets a combo named combo_ plus its number, which is how the set command
        // reaches T3. The group map is keyed by the text "31", matching each template's groupId.
        List<String> lines = ConsoleRun.run("open wf_nodetemplateimportinfo "
            + "nodeTemplateInfo=[{\"number\":\"T1\",\"name\":{\"zh_CN\":\"A\"},\"groupId\":31,\"errorType\":\"numberSame\"},"
            + "{\"number\":\"T2\",\"name\":{\"zh_CN\":\"B\"},\"groupId\":31},{\"number\":\"T3\",\"name\":{\"zh_CN\":\"C\"},\"groupId\":31}] "
            + "nodeTemplateGroupInfo={\"31\":{\"zh_CN\":\"G\"}}",
            "set combo_T3 ignore", "click btnok");
        // If no return line exists, the empty string makes the assertion below fail and print all
        // lines.
        String returned = lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
        // T1 keeps its cover default and T2 its add default, while T3 reflects the ignore set by
        // the script.
        assertTrue(returned.contains("\"T1\":\"cover\"") && returned.contains("\"T2\":\"add\"") && returned.contains("\"T3\":\"ignore\""), lines.toString());
    }
}
