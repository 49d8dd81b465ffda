/*
 * Builds a three-level group tree and opens the authorization page for three groups in turn, then
 * switches isolation off on the last one. Each page's enable calls are told apart by the view
 * prefix of its open line. It checks that each group enables the two settings according to its
 * level and whether it has subgroups, and that switching isolation off prompts.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * The group authorization page: only a second-level group changes isolation, and only one without subgroups
 * changes its function type; switching isolation off prompts.
 */
class WfAdminGroupDetailConsoleTest {

    @Test
    void opensAGroupForAuthorization() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_admin_group").clear();
        // The tree has root 100000 at level 1, and 100001 at level 2 with child 100002 at level 3.
        // It also has 100003 at level 2 with no child.
        group(100000L, 0L, 1);
        group(100001L, 100000L, 2);
        group(100002L, 100001L, 3);
        group(100003L, 100000L, 2);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The pages open 100002, 100003, and then 100001, in that order; only 100001 gets the
            // isolation change.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_admin_group_detail pkId=100002\nopen wf_admin_group_detail pkId=100003\n"
                + "open wf_admin_group_detail pkId=100001\nset orgusestatus false\nquit\n")));
            String text = String.join("\n", ViewOut.lines());
            // This keeps the bracketed view prefix of each open line, in order, so index 0 is
            // 100002, index 1 is 100003, and index 2 is 100001.
            List<String> pages = ViewOut.lines().stream().filter(l -> l.contains("] open "))
                .map(l -> l.substring(0, l.indexOf(']') + 1)).collect(Collectors.toList());
            // Group 100002 is at level 3, so both settings are disabled.
            assertTrue(text.contains(pages.get(0) + " setEnable false [orgviewtype]"), text);
            assertTrue(text.contains(pages.get(0) + " setEnable false [orgusestatus]"), text);
            // Group 100003 has no subgroups, so its function type is editable.
            assertTrue(text.contains(pages.get(1) + " setEnable true [orgviewtype]"), text);
            // Group 100001 has a subgroup, so its function type is locked, but as a level-2 group
            // its isolation is editable.
            assertTrue(text.contains(pages.get(2) + " setEnable false [orgviewtype]"), text);
            assertTrue(text.contains(pages.get(2) + " setEnable true [orgusestatus]"), text);
            // The prompt is about switching off data isolation by organization range.
            assertTrue(text.contains("showConfirm 关闭“按组织范围进行数据隔离”参数"), text);
        } finally {
            launcher.stop();
        }
    }

    /**
     * Every group starts with both switches on, so the false set later is a real change.
     */
    private static void group(long id, long parent, int level) {
        DynamicObject row = MemoryStore.newRow("wf_admin_group");
        row.set("id", id);
        row.set("parentid", parent);
        row.set("level", level);
        row.set("orgusestatus", true);
        row.set("appusestatus", true);
        MemoryStore.save("wf_admin_group", row);
    }
}
