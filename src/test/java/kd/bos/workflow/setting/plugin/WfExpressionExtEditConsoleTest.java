/*
 * Seeds a permission row, an existing extension numbered mc_used and an edit-page row bound to
 * entity er_bill. It then types numbers into the edit page until one passes: a taken number is
 * rejected as soon as it is set, a number without the mc_ prefix is rejected at confirm, and
 * mc_amount is saved. The stored row is read back to check the entity and value type carried into
 * it.
 */
package kd.bos.workflow.setting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The expression-extension edit page: unique "mc_" numbers, then the extension is saved. */
class WfExpressionExtEditConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void savesAnExtensionWithAnUnusedMcNumber() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0=KX5+QVF5+R\",\"entity\":\"wf_expressionext\"}");
        // Takes the number mc_used so that the uniqueness check has a row to hit.
        row("wf_expressionext", "{\"id\":2,\"number\":\"mc_used\"}");
        row("wf_expressionext_edit", "{\"id\":1,\"entity\":{\"id\":\"E1\",\"number\":\"er_bill\",\"name\":\"Expense\"}}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_expressionext_edit pkId=1", "set name Amount",
            "set number mc_used", "set number amount", "set controltype number", "set parseclass kd.x.AmountParser",
            "click confirm", "set number mc_amount", "click confirm"));
        assertTrue(text.contains("showTipNotification “mc_used”已经被使用，不能重复使用。"), text);
        // Choosing control type number sets the value type to Long and then the compare type to
        // number, in that order.
        assertTrue(text.contains("setValue valuetype Long\nsetValue comparetype number"), text);
        assertTrue(text.contains("showTipNotification 请修改“编码”，以“mc_”开头。"), text);
        // A successful save hands result true to the parent page and closes, as the last two
        // outputs.
        assertTrue(text.endsWith("returnDataToParent {\"result\":true}\nclose"), text);
        List<DynamicObject> saved = MemoryStore.find("wf_expressionext", new QFilter[] {new QFilter("number", "=", "mc_amount")});
        // The entity number comes from the edit row's entity reference er_bill, not from anything
        // typed.
        assertEquals("er_bill", saved.get(0).getString("entitynumber"));
        assertEquals("Long", saved.get(0).getString("valuetype"));
    }
}
