/*
 * Opens the operation list and the bill page field setup in a console that reads data from its own
 * folder, each with a context naming the bill form wf_tripreqbill by number. The output must list
 * the entity's submit and audit operations at rows 0 and 1 and the applynumber field. It must not
 * mention the bill form label.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A bill form named by number resolves to its metadata: the process's bill lists its entity's operations and its page fields. */
class FormMetadataByNumberConsoleTest {

    /**
     * Both tables are emptied after the test so form metadata loaded for it does not reach other
     * tests.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("bos_entityobject").clear();
        MemoryStore.table("bos_formmeta").clear();
    }

    @Test
    void resolvesTheBillFormByNumber() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("FormMetadataByNumberConsoleTest",
            "open wf_formoperation context={\"processProperties\":{\"entraBill\":\"wf_tripreqbill\"}}",
            "open wf_billpageattrcfg context={\"openPageType\":\"pc\",\"nodeProperties\":{\"formKey\":\"wf_tripreqbill\",\"formKeyText\":\"Trip\",\"entityName\":\"Trip\",\"entityNumber\":\"wf_tripreqbill\"}}"));
        assertTrue(text.contains("setValue FCode submit 0") && text.contains("setValue FCode audit 1"), text);
        assertTrue(text.contains("setValue fieldnumber applynumber 1") && !text.contains("单据表单"), text);
    }
}
