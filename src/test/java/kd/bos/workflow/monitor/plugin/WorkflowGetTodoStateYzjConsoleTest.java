/*
 * Runs the to-do state tool against the launcher's built-in to-do service in three steps. It
 * queries a task's to-do as not dealt, deals it, and queries again to see it dealt. The launcher
 * is started for this test only, and its output is collected through ViewOut rather than
 * ConsoleRun. The user and participant rows are removed in `finally`.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** The to-do tool against the Yunzhijia stand-in: a task's to-do sent to the user shows as not dealt; dealing it turns it into a dealt one. */
class WorkflowGetTodoStateYzjConsoleTest {

    @Test
    void queriesAndDealsTheTodo() throws Exception {
        // Port "0" is given to the launcher before it starts. It is the launcher's own port
        // setting.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user",
                JSON.parseObject("{\"id\":1005,\"number\":\"yzj\",\"name\":\"Yun\",\"useropenid\":\"open-1005\"}")));
            MemoryStore.save("wf_participant", MemoryStore.fromJson("wf_participant",
                JSON.parseObject("{\"id\":7405,\"taskid\":100000700003,\"userid\":1005}")));
            // Registers an open to-do for app A1, task 100000700003 and OpenID `open-1005`, which
            // matches user 1005 saved above.
            launcher.getYzj().addTodo("A1", "100000700003", "open-1005");
            FormConsole console = launcher.getConsole();
            // Clears earlier output so the lines read below hold only this run.
            ViewOut.clear();
            // Query, deal, query: the second `btnok` must see the state that `dealtodo` changed.
            for (String c : new String[] {"open wf_todostate", "set task 100000700003", "set userid 1005", "set appid \"A1::S1\"",
                "click btnok", "click dealtodo", "click btnok"}) {
                console.execute(c);
            }
            String text = ConsoleRun.text(ViewOut.lines());
            // The three messages must appear in this order, with the final state on a line of its
            // own.
            assertTrue(text.matches("(?s).*任务状态： 待办已生成，尚未处理。.*待办已成功处理。.*任务状态： 待办已变为已办。\\n.*"), text);
        } finally {
            // The launcher is stopped and the rows deleted even when the assertion fails.
            launcher.stop();
            MemoryStore.delete("bos_user", new QFilter[] {new QFilter("id", "=", 1005L)});
            MemoryStore.delete("wf_participant", new QFilter[] {new QFilter("id", "=", 7405L)});
        }
    }
}
