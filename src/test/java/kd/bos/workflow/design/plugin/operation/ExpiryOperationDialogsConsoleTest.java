/*
 * Runs the transfer, plugin and send-message expiry dialogs one after another in a single
 * ConsoleRun.runIn script. Each dialog is confirmed with ok, and each must log a returnData
 * object. Every returned config is a JSON string nested inside that object, which is why the
 * expected text carries several levels of escaping. The bos_user and wf_msgserviceconfig tables
 * are emptied both before and after the test.
 */
package kd.bos.workflow.design.plugin.operation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The expiry-operation dialogs opened by their forms: confirmed (ok), each hands its operation back to the caller. */
class ExpiryOperationDialogsConsoleTest {

    /**
     * One method serves both hooks, so rows from an earlier test cannot reach this run, and rows
     * from this run cannot leak out of it.
     */
    @BeforeEach
    @AfterEach
    void clear() {
        MemoryStore.table("bos_user").clear();
        MemoryStore.table("wf_msgserviceconfig").clear();
    }

    @Test
    void confirmedDialogsReturnTheirOperations() throws Exception {
        List<String> lines = ConsoleRun.runIn("ExpiryOperationDialogsConsoleTest",
            "open wf_operation_transfer openParams={\"valueshowtext\":\"Wang\",\"opinion\":\"please\",\"type\":\"person\",\"value\":\"10\"}",
            "click transferpersion", "callback transferpersion {\"type\":\"person\",\"value\":\"9011,9012\"}", "set opinion urgent", "ok", "close",
            "open wf_operation_plugin", "in wf_external_interface set typefield class",
            "in wf_external_interface set pluginfield com.acme.ExpirePlugin", "ok", "close",
            "open wf_operation_sendmsg controlType=afterDuration openParams={\"msgChannel\":\"sms\",\"msgReceiver\":\"curparticipant\"}",
            "set msgcontent '{\"content\":{\"zh_CN\":\"Overdue\"}}'", "ok");
        String text = ConsoleRun.text(lines);
        // The picked ids 9011,9012 and the opinion "urgent" replace the value 10 and "please" from
        // openParams. The show text is rebuilt with a type prefix before the names.
        assertTrue(text.contains("returnData {\"operationNumber\":\"transferExpire\",\"name\":\"转交\",\"config\":"
            + "\"{\\\"valueshowtext\\\":\\\"人员：Zhang,Li\\\",\\\"type\\\":\\\"person\\\",\\\"value\\\":\\\"9011,9012\\\",\\\"opinion\\\":\\\"urgent\\\"}\"}"), text);
        // The plugin's type and value are a JSON string stored inside the config string, so they
        // are escaped twice over.
        assertTrue(text.contains("returnData {\"name\":\"执行插件\",\"config\":\"{\\\"plugin\\\":\\\"{\\\\\\\"type\\\\\\\":\\\\\\\"class\\\\\\\","
            + "\\\\\\\"value\\\\\\\":\\\\\\\"com.acme.ExpirePlugin\\\\\\\""), text);
        assertTrue(text.contains("returnData {\"operationNumber\":\"sendMessageExpire\",\"name\":\"发送报警消息\""), text);
        // The controlType argument afterDuration reappears as notifyType, and the message content
        // is kept as a string inside config.
        assertTrue(text.contains("\\\"msgChannel\\\":\\\"sms\\\",\\\"notifyType\\\":\\\"afterDuration\\\",\\\"msgContent\\\":\\\"{\\\\\\\"content"), text);
    }
}
