/*
 * Tests the expiry "send warning message" dialog opened as a child of a host page, with saved
 * openParams and controlType beforeDuration. returnData must be null while the message content is
 * empty, and a tip must appear on the host page. Once msgcontent is set, returnData must return
 * the operation with the saved channel and receiver. The wf_msgserviceconfig table is emptied
 * before start and again in finally.
 */
package kd.bos.workflow.design.plugin.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** The expiry "send warning message" dialog: restores the saved channel and receiver, and hands back the operation only with a content. */
class WfSimpleMsgConsoleTest {

    @Test
    void returnsTheMessageOperationOnceItHasAContent() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        MemoryStore.table("wf_msgserviceconfig").clear(); // the channels are data/'s, loaded once
        launcher.start();
        try {
            ViewOut.clear();
            // A bare host view built from a plugin name becomes the dialog's parent, so its page
            // id is where the empty-content tip is logged.
            ConsoleFormView node = new ConsoleFormView(FormMeta.ofPlugin("host.NodeExpirePage"), new FormShowParameter(), null);
            FormShowParameter p = new FormShowParameter();
            p.setCustomParam("openParams", "{\"msgChannel\":\"sms\",\"msgReceiver\":\"curparticipant\"}");
            p.setCustomParam("controlType", "beforeDuration");
            ConsoleFormView view = launcher.getConsole().open(FormMeta.load("wf_operation_sendmsg"), p, node);
            WfSimpleMsgPlugin plugin = (WfSimpleMsgPlugin) view.getPlugins().get(0);

            // With no content yet, returnData gives null; the matching tip is asserted further
            // down.
            assertNull(plugin.returnData());
            launcher.getConsole().run(new BufferedReader(new StringReader("set msgcontent {\"content\":{\"zh_CN\":\"Overdue\"}}\n")));
            Map<String, Object> op = plugin.returnData();

            List<String> lines = ViewOut.lines();
            // The saved channel is restored as "sms," with a trailing comma.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue sv_msgchannel sms,")), lines.toString());
            // The tip is logged under the host's page id, not the dialog's, so an exact line match
            // is used.
            assertTrue(lines.contains("[" + node.getPageId() + "] showTipNotification 请按要求填写“消息内容”。"), lines.toString());
            assertEquals("sendMessageExpire", op.get("operationNumber"));
            JSONObject config = JSON.parseObject((String) op.get("config"));
            assertEquals("sms", config.getString("msgChannel"));
            // The receiver comes straight from openParams, since the script never changes it.
            assertEquals("curparticipant", config.getString("msgReceiver"));
        } finally {
            MemoryStore.table("wf_msgserviceconfig").clear();
            launcher.stop();
        }
    }
}
