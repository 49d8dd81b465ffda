/*
 * Calls WfMobAssignPersonCloseCallBack directly on a view opened by the console, as if a user
 * picker had closed with user 3001 chosen. The view's model first gets one entryentity_nextnode
 * row for node UserTask1, since the callback writes into that row. The test then checks the ids
 * and names written to the row, the image set on selnextnode and the participant map kept in the
 * page cache.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The mobile "choose next participants" callback: chosen users go to the focused node row and the page's participant cache. */
class WfMobAssignPersonCloseCallBackTest {

    @Test
    void writesChosenUsersToTheNodeRow() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("bos_user").clear();
        // The name written to the row is expected to be alice, so that user is stored.
        DynamicObject user = MemoryStore.newRow("bos_user");
        user.set("id", 3001L);
        user.set("name", "alice");
        MemoryStore.save("bos_user", user);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_mobassign_host\n")));
            IFormView view = launcher.getConsole().pluginView();
            view.getModel().createNewEntryRow("entryentity_nextnode");
            view.getModel().setValue("nextnodevalue", "UserTask1", 0);
            view.getModel().setValue("nextnodename", "Review", 0);
            ListSelectedRowCollection chosen = new ListSelectedRowCollection();
            chosen.add(new ListSelectedRow(3001L));
            ViewOut.clear();
            // The event carries the wfMobAssignPerson key and the chosen rows; with a single node
            // row, row 0 is the one filled.
            new WfMobAssignPersonCloseCallBack().closedCallBack(new ClosedCallBackEvent(view, "wfMobAssignPerson", chosen));
            assertEquals("3001", view.getModel().getValue("approval_userids", 0));
            assertEquals("alice", view.getModel().getValue("approval_usernames", 0));
            assertTrue(view.getModel().getValue("selnextnode", 0).toString().endsWith(".png"), ViewOut.lines().toString());
            // The cache maps each node value to its chosen ids as JSON, here UserTask1 to 3001.
            assertEquals("{\"UserTask1\":[\"3001\"]}", view.getPageCache().get("participantvariable"));
        } finally {
            launcher.stop();
        }
    }
}
