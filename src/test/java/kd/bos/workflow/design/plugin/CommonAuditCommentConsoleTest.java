/*
 * Saves a common audit comment twice on one form. The first save uses a code that begins with a
 * digit and must be refused with a tip and a cancelled save. The second uses a valid code, a name,
 * group 5 and a decision type. The test then checks the saved row and the single change log entry
 * that points to it, has type comment and mentions the group's number.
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

/** A common audit comment: a bad code stops the save; a saved comment gets a change log entry. */
class CommonAuditCommentConsoleTest {

    @Test
    void checksTheCodeAndLogsTheSave() throws Exception {
        MemoryStore.table("wf_commonauditcommenttree").clear();
        MemoryStore.table("wf_basechangelogs").clear();
        // The group row gives the comment's group field a target; its number G01 is what the log
        // detail must contain.
        DynamicObject group = MemoryStore.newRow("wf_commentgroup");
        group.set("id", 5L);
        group.set("number", "G01");
        MemoryStore.save("wf_commentgroup", group);

        String text = ConsoleRun.text(ConsoleRun.run("open wf_commonauditcommenttree", "set number 1a", "op save",
            "set number a_1", "set name Agree", "set group 5", "set decisiontype Consent", "op save"));
        assertTrue(text.contains("showTipNotification “编码”只能包含字母、数字、下划线，且必须以字母开头。\noperationCancelled save"), text);
        // The saved one beside data/'s comments.
        List<DynamicObject> saved = MemoryStore.find("wf_commonauditcommenttree", new QFilter[] {new QFilter("number", "=", "a_1")});
        assertEquals(1, saved.size(), text);
        List<DynamicObject> logs = MemoryStore.find("wf_basechangelogs", null);
        // Only one log is allowed, so the refused save must not write one.
        assertEquals(1, logs.size(), text);
        assertEquals(saved.get(0).getPkValue(), logs.get(0).get("baseformid"));
        assertEquals("comment", logs.get(0).get("type"));
        assertTrue(String.valueOf(logs.get(0).get("detail")).contains("G01"), String.valueOf(logs.get(0).get("detail")));
    }
}
