package kd.bos.workflow.taskcenter.plugin.taskmodel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Mobile handle page of a task-model task: a gone task is announced and closes the page; closing the bill closes the page. */
class TaskHandlePageMobileConsoleTest {

    @Test
    void goneTaskAsksThenClosesAndBillCloseClosesThePage() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_taskhandlepage_mob taskId=709999", "confirm callBack_withdraw Yes",
            "open wf_taskhandlepage_mob taskId=700001", "callback closeHandlePageCallBack {}");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showConfirm taskNotExistReason_taskNotExist callback=callBack_withdraw\nclose"), text);
        assertTrue(text.endsWith("setVisible false [noshowbillpage]\nclose"), text);
    }
}
