/*
 * Tests the expiry "transfer" dialog. The test seeds two users and opens WfTransferPlugin with an
 * existing person 10 and the opinion "please". It clicks the person field and then replays the
 * participant picker's callback with ids 11 and 12. It checks that the picker opens for persons,
 * that the field shows the users' names, and that returnData carries the new ids while keeping the
 * opinion.
 */
package kd.bos.workflow.design.plugin.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** The expiry "transfer" dialog: picks the persons to transfer to and hands the operation back to its caller. */
class WfTransferConsoleTest {

    @Test
    void choosesPersonsAndReturnsTheTransferOperation() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The ids 11 and 12 match the ids in the callback, so the dialog can turn them into
            // the names Zhang and Li.
            MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user", JSONObject.parseObject("{\"id\":11,\"name\":\"Zhang\"}")));
            MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user", JSONObject.parseObject("{\"id\":12,\"name\":\"Li\"}")));
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open kd.bos.workflow.design.plugin.operation.WfTransferPlugin "
                    + "openParams={\"valueshowtext\":\"Wang\",\"opinion\":\"please\",\"type\":\"person\",\"value\":\"10\"}\n"
                    + "click transferpersion\n"
                    + "callback transferpersion {\"type\":\"person\",\"value\":\"11,12\"}\n")));
            List<String> lines = ViewOut.lines();
            // The picker must open preset to the person type taken from openParams.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showForm wf_participant_assist") && l.contains("\"selectedType\":\"person\"")), lines.toString());
            // The show text is a person prefix followed by the names of 11 and 12, comma-joined in
            // the order of the callback ids.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue transferpersion 人员：Zhang,Li")), lines.toString());

            ConsoleFormView view = launcher.getConsole().current();
            WfTransferPlugin plugin = (WfTransferPlugin) view.getPlugins().get(0);
            Map<String, Object> op = plugin.returnData();
            assertEquals("transferExpire", op.get("operationNumber"));
            JSONObject config = JSON.parseObject((String) op.get("config"));
            // The callback's ids replace the original 10 from openParams.
            assertEquals("11,12", config.getString("value"));
            // The opinion is never edited in the script, so the openParams value survives.
            assertEquals("please", config.getString("opinion"));
        } finally {
            // Removes the two seeded users even when an assertion fails.
            MemoryStore.table("bos_user").clear();
            launcher.stop();
        }
    }
}
