package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The approval record of a transferred to-do, once decided, links to its transfer records. */
class TransferredTaskRecordConsoleTest {

    @Test
    void recordOfTransferredTaskLinksToTransfers() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_transfertohandletask taskIds=[100000700002]\nset transferto 1002\nclick confirmbtn\nuser 1002\n"
                    + "open wf_approvalpage_bac taskId=100000700002\nset msg_approval {\"zh_CN\":\"ok\"}\nclick btnsubmit_approval\n"
                    + "open wf_approvalpage_bac taskId=100000700002\nquit\n")));
            String record = ViewOut.lines().stream().filter(l -> l.contains("SHOW_APPROVALRECORD")).reduce((a, b) -> b).orElse("");
            assertTrue(record.contains("\"showTransferRecord\":true"), record);
        } finally {
            RequestContext.get().setUserId("1001");
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
