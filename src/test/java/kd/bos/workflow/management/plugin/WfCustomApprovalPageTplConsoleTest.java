/*
 * Defines a minimal subclass of the custom approval page template that supplies only the page ids
 * and the PC flag, and opens it by class name in a launched console. For an existing task, the
 * template must put the business key, the task's form key as realFormKey, the task definition key
 * and a plugin flag into the page cache. For an unknown task id, it caches the id and a reason why
 * the task is missing.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;

/** A custom approval page opened for a to-do task caches the task's context; for a missing task, the reason. */
class WfCustomApprovalPageTplConsoleTest {

    /** A custom approval page as a customer writes one: only the page ids. */
    public static class CustomPage extends WfCustomApprovalPageTpl {
        @Override
        public String getApprovalPageId() {
            return "approvalpage";
        }

        @Override
        public String getBillPageId() {
            return "billpage";
        }

        @Override
        public boolean isPCShow() {
            return true;
        }
    }

    @Test
    void cachesTheTaskContext() throws Exception {
        // The task row carries only the fields whose values the cache assertions read back.
        DynamicObject task = MemoryStore.newRow("wf_task");
        task.set("id", 98001L);
        task.set("processinstanceid", 98002L);
        task.set("taskdefinitionkey", "audit1");
        task.set("businesskey", "98003");
        task.set("entitynumber", "er_tripreqbill");
        task.set("formkey", "er_tripreqbill_pc");
        MemoryStore.save("wf_task", task);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            FormConsole console = launcher.getConsole();
            // The task id is passed quoted, as a string, in the open parameters.
            console.execute("open " + CustomPage.class.getName() + " taskId='98001'");
            IPageCache cache = console.current().getPageCache();
            assertEquals("98003", cache.get("businesskey"));
            assertEquals("er_tripreqbill_pc", cache.get("realFormKey"));
            assertEquals("audit1", cache.get("taskDefinitionKey"));
            // The flag is cached as a string, so it is compared with the text false.
            assertEquals("false", cache.get("successForAddingPlugin"));

            // console.current() is read again after the second open, so the assertions that follow
            // see the second page's cache.
            console.execute("open " + CustomPage.class.getName() + " taskId='98009'");
            cache = console.current().getPageCache();
            assertEquals("98009", cache.get("taskId"));
            assertEquals("taskNotExistReason_notExist", cache.get("taskNotExistReason"));
        } finally {
            // Stops the launcher and deletes task 98001 even when an assertion fails; task 98009
            // was never stored, so it needs no cleanup.
            launcher.stop();
            MemoryStore.delete("wf_task", new QFilter[] {new QFilter("id", "=", 98001L)});
        }
    }
}
