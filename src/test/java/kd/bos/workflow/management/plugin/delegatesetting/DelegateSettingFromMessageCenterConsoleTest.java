package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The delegation list opened from the message center: record, history and close buttons are hidden, and the user enables his delegation without the enable permission. */
class DelegateSettingFromMessageCenterConsoleTest {

    @Test
    void messageCenterListHidesRecordsAndEnablesWithoutPermission() throws Exception {
        MemoryStore.table("perm_userpermission").clear();
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting",
            JSON.parseObject("{\"id\":9321,\"enable\":\"0\",\"assignor\":1001,\"trustee\":12}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting delegate=\"1\" selectedRows=9321", "item enable"));
        assertTrue(text.contains("setVisible false [viewdelegatetask,viewdelegatehistory,close]"), text);
        assertEquals("1", MemoryStore.findById("wf_delegatesetting", 9321L).getString("enable"), text);
        MemoryStore.delete("wf_delegatesetting", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", 9321L)});
    }
}
