/*
 * Saves role 1 with an empty roledimension, opens it, presses setting and replays the dimension
 * dialog's reply with the org field turned off. The dialog must open with the role id and the
 * stored dimensions under the key dimensionCallback. After the reply the org, fullname and
 * includadminsub columns are hidden, item_add_org is disabled and the reply's JSON is stored as
 * roledimension, as the last line.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A workflow role: its dimension setting opens the dimension dialog; turning the org field off hides the org columns. */
class WorkflowRoleConsoleTest {

    @Test
    void dimensionSettingHidesTheOrgColumns() throws Exception {
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSON.parseObject(
            "{\"id\":1,\"number\":\"R1\",\"roledimension\":\"\"}")));
        // The callback argument is a quoted JSON string holding JSON whose dimensions value is the
        // string "[]", hence the triple escaping.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role pkId=1", "item setting",
            "callback dimensionCallback \"{\\\"isOrgFieldEnable\\\":false,\\\"dimensions\\\":\\\"[]\\\"}\""));
        assertTrue(text.contains("showForm wf_roledimension {\"dimensions\":\"\",\"roleid\":1} callback=dimensionCallback"), text);
        assertTrue(text.contains("setVisible false [org,fullname,includadminsub]"), text);
        assertTrue(text.contains("setEnable false [item_add_org]"), text);
        assertTrue(text.endsWith("setValue roledimension {\"isOrgFieldEnable\":false,\"dimensions\":\"[]\"}"), text);
    }
}
