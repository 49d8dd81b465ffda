/*
 * Opens er_dailyreimbursebill once and calls several WorkFlowFormServiceHelper openers in a row on
 * its view, each adding one line to ViewOut. The assertions read the lines by position, so the
 * test rests on the order of the calls and on the changes made to the wf_task row between them.
 */
package kd.bos.workflow.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The task dialogs other forms open through the SDK helper: bad arguments refused, missing or suspended tasks reported. */
class WorkFlowFormServiceHelperTest {

    @Test
    void opensTaskDialogsFromAnyForm() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_task").clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open er_dailyreimbursebill\n")));
            IFormView view = launcher.getConsole().pluginView();
            ViewOut.clear();
            // An empty id list is refused with the parameter-error tip.
            WorkFlowFormServiceHelper.openTransferView(view, Collections.emptyList(), null);
            WorkFlowFormServiceHelper.openTransferView(view, List.of(11L), new CloseCallBack("caller", "transfer"));
            // Task 77 is not stored yet, so this call reports it missing.
            WorkFlowFormServiceHelper.openCoordinateRequestView(view, 77L, true, null);
            DynamicObject task = MemoryStore.newRow("wf_task");
            task.set("id", 77L);
            task.set("suspensionstate", "2");
            MemoryStore.save("wf_task", task);
            WorkFlowFormServiceHelper.openCoordinateRequestView(view, 77L, true, null);
            // The saved row object is changed in place to 1, without another save, and the next
            // call opens the coordinate dialog.
            task.set("suspensionstate", "1");
            // With false, the dialog gets is_taskcoordinate as "false".
            WorkFlowFormServiceHelper.openCoordinateRequestView(view, 77L, false, new CloseCallBack("caller", "coordinate"));
            // x1 is not a number, so it is refused with the parameter-error tip; 501 then opens
            // wf_skipnode with executionId as a number.
            WorkFlowFormServiceHelper.openSkipView("x1", view, null);
            WorkFlowFormServiceHelper.openSkipView("501", view, new CloseCallBack("caller", "skip"));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            assertTrue(lines.get(0).endsWith("showTipNotification 参数错误"), text);
            assertTrue(lines.get(1).contains("showForm wf_transfertohandletask {\"taskIds\":[11]} callback=transfer"), text);
            assertTrue(lines.get(2).endsWith("showTipNotification 当前任务不存在，可能已被处理。"), text);
            assertTrue(lines.get(3).contains("showErrorNotification 该任务为挂起状态"), text);
            assertTrue(lines.get(4).contains("showForm wf_taskcoordinate") && lines.get(4).contains("\"is_taskcoordinate\":\"false\"")
                && lines.get(4).contains("callback=coordinate"), text);
            assertTrue(lines.get(5).endsWith("showTipNotification 参数错误"), text);
            assertTrue(lines.get(6).contains("showForm wf_skipnode") && lines.get(6).contains("\"executionId\":501"), text);
        } finally {
            launcher.stop();
        }
    }
}
