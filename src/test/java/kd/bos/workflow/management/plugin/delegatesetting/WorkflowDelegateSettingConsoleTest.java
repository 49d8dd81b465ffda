package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Saving one delegation setting checks the assignor, the trustee and the period. */
class WorkflowDelegateSettingConsoleTest {

    private static void row(String json) {
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject(json)));
    }

    @Test
    void checksThePeopleAndThePeriodOnSave() throws Exception {
        row("{\"id\":9901,\"status\":\"0\",\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":51,\"name\":\"Ann\"}}");
        row("{\"id\":9902,\"status\":\"0\",\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":52,\"name\":\"Bob\"}}");
        row("{\"id\":9903,\"status\":\"0\",\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":52,\"name\":\"Bob\"}}");
        MemoryStore.findById("wf_delegatesetting", 9903L).set("starttime", new Date(1700000000000L));
        MemoryStore.findById("wf_delegatesetting", 9903L).set("endtime", new Date(1800000000000L));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting",
            "open wf_delegatesetting_edit pkId=9901", "op save", "close",
            "open wf_delegatesetting_edit pkId=9902", "op save", "close",
            "open wf_delegatesetting_edit pkId=9903", "op save"));
        assertTrue(text.contains("showErrorNotification 委托人和受托人不能是同一个人。\noperationCancelled save"), text);
        assertTrue(text.contains("showTipNotification 请选择“委托期间”。\noperationCancelled save"), text);
        assertTrue(text.endsWith("showSuccessNotification 保存成功，委托设置待启用生效，请操作启用。"), text);
    }
}
