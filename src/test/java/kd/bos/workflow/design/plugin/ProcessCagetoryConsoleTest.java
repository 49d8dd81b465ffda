/*
 * Exercises the process-category form: saving a new category under a parent, renaming a freshly
 * saved one, and renaming the stored root. A save that succeeds returns name, id and parentid to
 * the parent and closes. A rejected save leaves the form open for the next set and click.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A new process category: the code is checked and must be unique under its parent; the saved one goes back and can be renamed. */
class ProcessCagetoryConsoleTest {

    @Test
    void savesAUniqueCategoryUnderItsParent() throws Exception {
        // The table is cleared and seeded with code hr under parent 10, so the duplicate check
        // meets a known clash.
        MemoryStore.table("wf_processcagetory").clear();
        DynamicObject existing = MemoryStore.newRow("wf_processcagetory");
        existing.set("id", 30L);
        existing.set("number", "hr");
        existing.set("parentid", 10L);
        MemoryStore.save("wf_processcagetory", existing);
        // message=10 makes 10 the parent. h-r fails the character check, hr clashes with the
        // seeded row, and hr2 saves.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processcagetory message=10", "set number h-r",
            "set name HR", "set description people", "click buttonsave", "set number hr", "click buttonsave",
            "set number hr2", "click buttonsave"));
        assertTrue(text.contains("showErrorNotification “编码”应使用字母、数字、下划线的组合方式，避免使用特殊字符。"), text);
        assertTrue(text.contains("showErrorNotification 该编码已存在"), text);
        // Two rows sit under parent 10, the seeded hr and the saved hr2; the second one found is
        // taken as the new row.
        List<DynamicObject> saved = MemoryStore.find("wf_processcagetory", new QFilter[] {new QFilter("parentid", "=", 10L)});
        assertEquals(2, saved.size(), text);
        Object id = saved.get(1).getPkValue();
        // The returned id must equal the stored row's key.
        assertTrue(text.contains("returnDataToParent {\"name\":\"HR\",\"id\":" + id + ",\"parentid\":10}\nclose"), text);
    }

    /** A new category opened again is renamed: the page edits its own copy, so the name check does not count the category itself. */
    @Test
    void renamesANewCategory() throws Exception {
        QFilter[] logistics = {new QFilter("number", "=", "logistics")};
        // The second supplier reads the id the first run saved, so it has to be called only after
        // that run.
        String text = ConsoleRun.text(ConsoleRun.runSteps(
            () -> "open wf_processcagetory message=100000990001\nset number logistics\nset name {\"zh_CN\":\"Logistics\"}\nclick buttonsave",
            () -> "open wf_processcagetory pkId=" + MemoryStore.find("wf_processcagetory", logistics).get(0).getPkValue()
                + "\nset name {\"zh_CN\":\"Logistics2\"}\nclick buttonsave"));
        assertTrue(text.endsWith("returnDataToParent {\"name\":\"Logistics2\",\"id\":" + MemoryStore.find("wf_processcagetory", logistics).get(0).getPkValue()
            + ",\"parentid\":100000990001}\nclose"), text);
        // The stored name is checked too, not only the returned JSON.
        assertEquals("Logistics2", MemoryStore.find("wf_processcagetory", logistics).get(0).getLocaleString("name").getLocaleValue(), text);
    }

    /** data/'s root category, whose stored name is plain text, opens and is renamed. */
    @Test
    void renamesAPlainTextCategory() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processcagetory pkId=100000990001", "set name Processes2", "click buttonsave"));
        // The root's parentid comes back as 0.
        assertTrue(text.endsWith("returnDataToParent {\"name\":\"Processes2\",\"id\":100000990001,\"parentid\":0}\nclose"), text);
        assertEquals("Processes2", MemoryStore.findById("wf_processcagetory", 100000990001L).getLocaleString("name").getLocaleValue(), text);
    }
}
