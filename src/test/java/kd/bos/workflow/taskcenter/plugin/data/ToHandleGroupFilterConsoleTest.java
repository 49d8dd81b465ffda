package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The to-do list's group filter lists the groups of the user's displayed to-dos, "Ungrouped" first. */
class ToHandleGroupFilterConsoleTest {

    @Test
    void groupFilterListsTheUsersToDoGroups() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            for (String sql : new String[] {"delete from t_wf_participant", "delete from t_wf_task",
                "delete from t_wf_tohandlegroup", "delete from t_wf_tohandlegroup_l",
                "insert into t_wf_task values (710001, 11, '1', 'pc'), (710002, 12, '1', 'pc'), (710003, 13, '1', 'mobile'), (710004, 14, '1', 'pc')",
                "insert into t_wf_participant values (730001, 710001, 1001, 0), (730002, 710002, 1001, 0), (730003, 710003, 1001, 0), (730004, 710004, 1002, 0)",
                "insert into t_wf_tohandlegroup values (740011, 11), (740012, 12), (740013, 13), (740014, 14)",
                "insert into t_wf_tohandlegroup_l values ('l11', 740011, 'zh_CN', 'Finance'), ('l12', 740012, 'zh_CN', 'HR'),"
                    + " ('l13', 740013, 'zh_CN', 'Mobile'), ('l14', 740014, 'zh_CN', 'Other user')"}) {
                DB.execute(DBRoute.workflow, sql, null);
            }
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_task\nfilter groupnumber.name createdate\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(has(lines, "filterColumn groupnumber.name  [\"945713897455805440=未分组\",\"740011=Finance\",\"740012=HR\"]")
                && has(lines, "filterColumn createdate  []"), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
