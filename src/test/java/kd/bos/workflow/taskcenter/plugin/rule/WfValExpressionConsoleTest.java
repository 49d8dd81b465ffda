/*
 * Saves an entity object with fields billno and amount. It opens the value-expression form on that
 * entity, picks amount in the first combo and confirms. It checks the combo's initial value, the
 * built expression and the data handed back. ConsoleRun.run carries the whole interaction, and the
 * store is cleared after the test.
 */
package kd.bos.workflow.taskcenter.plugin.rule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The value-expression picker walks the bill's property tree and returns the chosen leaf. */
class WfValExpressionConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void chosenBillFieldIsReturnedAsExpression() throws Exception {
        // The field order matters, because the combo's initial value is expected to be the first
        // field, billno.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
            JSONObject.parseObject("{\"id\":\"er_dailyreimbursebill\",\"fields\":[\"billno\",\"amount\"]}")));
        List<String> lines = ConsoleRun.run("open wf_valueexpression entityNumber=er_dailyreimbursebill expressionType=entityNumber",
            "set combofield1 amount", "click confirm");
        assertTrue(ConsoleRun.has(lines, "setValue combofield1 billno"), lines.toString());
        // Picking amount yields the expression model.amount, which is the field name behind a
        // model. prefix.
        assertTrue(ConsoleRun.has(lines, "setValue expression model.amount"), lines.toString());
        // orElse("") turns a missing return line into an empty string, so the assertion below
        // fails with the output instead of throwing.
        String returned = lines.stream().filter(l -> l.contains("returnDataToParent")).findFirst().orElse("");
        assertTrue(returned.contains("\"expression\":\"model.amount\"") && returned.contains("isLoopEntryParse"), lines.toString());
    }
}
