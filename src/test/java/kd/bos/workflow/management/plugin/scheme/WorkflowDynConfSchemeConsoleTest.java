/*
 * Drives the new-scheme dialog of process 501: the condition comes from the rule editor's
 * callback, then codes are tried. A code ending in _sync plus digits is refused, a valid one
 * creates the scheme and returns its number and name to the parent. A second run with the now-used
 * code is refused as existing.
 */
package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The new dynamic-configuration-scheme dialog: condition from the rule editor, code rules, then the scheme is created. */
class WorkflowDynConfSchemeConsoleTest {

    /**
     * The callback payload is a JSON string holding the show text and expression, escaped once for
     * the script's quoting and again for Java.
     */
    private static final String RULE = "callback conditional_rule \"{\\\"showtext\\\":\\\"amount > 100\\\",\\\"expression\\\":\\\"$amount > 100\\\"}\"";

    @Test
    void createsTheSchemeOnceItsCodeIsValid() throws Exception {
        // Grants user 1001 a permission item for the dialog's save.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\"}")));
        // plan_sync2 is tried first and refused; big_amount then passes.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_dynamicconfigscheme procDefId=501", "click condition", RULE,
            "set number plan_sync2", "set name Big", "click btnok", "set number big_amount", "click btnok"));
        assertTrue(text.contains("showForm wf_conditionrule_update"), text);
        // The condition field shows the callback's showtext, not its expression.
        assertTrue(text.contains("setValue condition amount > 100"), text);
        assertTrue(text.contains("showTipNotification 方案编码不能以“_sync+数字”结尾。"), text);
        // The returned name is a zh_CN map built from the plain text Big.
        assertTrue(text.contains("returnDataToParent {\"number\":\"big_amount\",\"name\":{\"zh_CN\":\"Big\"}"), text);
        // Exactly one scheme with code big_amount is stored, tied to process 501.
        List<DynamicObject> schemes = MemoryStore.find("wf_processdynamicconfig", new QFilter[] {new QFilter("number", "=", "big_amount")});
        assertEquals(1, schemes.size());
        assertEquals(501L, schemes.get(0).getLong("processdefinitionid"));

        // The same dialog and rule are used, but the code big_amount already belongs to the scheme
        // created above.
        text = ConsoleRun.text(ConsoleRun.run("open wf_dynamicconfigscheme procDefId=501", "click condition", RULE,
            "set number big_amount", "set name Again", "click btnok"));
        // A duplicate code is the last message, so nothing is returned or closed after it.
        assertTrue(text.endsWith("showTipNotification “方案编码”已存在。"), text);
    }
}
