/*
 * Covers the delegation list in message-center mode, reached with delegate=1 or through the
 * wf_msg_center delegation node. The first test empties user permissions and then enables a
 * disabled row, so a success shows that this mode skips the enable permission check. The second
 * test seeds one row where user 1001 is assignor and one where he is trustee, then checks which
 * rows are listed and that a batch add presets him. Each test deletes its own rows at the end.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The delegation list opened from the message center (its delegation node): record, history and close buttons are hidden, it lists the user's delegations, a batch add has him as assignor, and he enables his disabled delegation (the list offers enable only) without the enable permission. */
class DelegateSettingFromMessageCenterConsoleTest {

    @Test
    void messageCenterListHidesRecordsAndEnablesWithoutPermission() throws Exception {
        // With no permission rows at all, a successful enable cannot come from a permission grant.
        MemoryStore.table("perm_userpermission").clear();
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting",
            JSON.parseObject("{\"id\":9321,\"enable\":\"0\",\"assignorid\":1001,\"trusteeid\":12}")));
        // Clicking row 9321 is what sets the enable and disable buttons from that row's enable
        // value.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting delegate=\"1\" selectedRows=9321",
            "invoke billlistap listRowClick [9321]", "item enable"));
        // The disabled delegation offers enable only.
        assertTrue(text.contains("setEnable false [disable]\n") && text.contains("setEnable true [enable]\n"), text);
        assertTrue(text.contains("setVisible false [viewdelegatetask,viewdelegatehistory,close]"), text);
        assertEquals("1", MemoryStore.findById("wf_delegatesetting", 9321L).getString("enable"), text);
        // Deletes the seeded row, so other tests sharing the store do not see it.
        MemoryStore.delete("wf_delegatesetting", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", 9321L)});
    }

    @Test
    void messageCenterDelegationNodeListsTheUsersDelegationsAndAddsHisOwn() throws Exception {
        for (String row : new String[] {"{\"id\":9322,\"enable\":\"0\",\"assignorid\":1001,\"trusteeid\":1002}",
            "{\"id\":9323,\"enable\":\"1\",\"assignorid\":1002,\"trusteeid\":1001}"}) {
            MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject(row)));
        }
        // The in steps go to the embedded wf_delegatesetting_ext view: load its list, press batch
        // add, then fire shown on the form that opens.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_msg_center", "item {\"number\":\"delegate\",\"type\":\"wf_delegatesetting_ext\"} customItemClick",
            "in wf_delegatesetting_ext list", "in wf_delegatesetting_ext item multiaddnew", "in wf_delegatesetting_ext shown"));
        // rows 1 confirms that only 9322 is listed. In 9323, user 1001 is the trustee, not the
        // assignor.
        assertTrue(text.contains("\"id\":9322") && !text.contains("\"id\":9323") && text.contains("rows 1"), text);
        // The batch-add form sets assignorid to a value whose pkValue is 1001, the current user.
        assertTrue(text.contains("setValue assignorid {") && text.contains("\"pkValue\":1001}"), text);
        MemoryStore.delete("wf_delegatesetting", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", java.util.List.of(9322L, 9323L))});
    }
}
