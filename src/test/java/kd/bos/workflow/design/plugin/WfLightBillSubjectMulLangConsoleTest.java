/*
 * Tests the multi-language subject editor against two enabled languages, which are seeded into
 * MemoryStore before each test and cleared after it. The form opens with one text per locale.
 * Switching locale swaps the content field, and the tests check which text each locale ends with
 * and what OK or cancel hands back.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The multi-language subject editor: each language keeps its own text; OK returns them all, cancel nothing. */
class WfLightBillSubjectMulLangConsoleTest {

    private static final String OPEN = "open wf_billsubject_light_mul entityNumber=wf_leavebill value='{\"zh_CN\":\"Leave\",\"en_US\":\"Leave_en\"}'";

    @BeforeEach
    void languages() {
        for (String lang : new String[] {"{'id':'1','number':'zh_CN','name':'Chinese'}", "{'id':'2','number':'en_US','name':'English'}"}) {
            // Single quotes are turned into double quotes so that JSON.parseObject gets standard
            // JSON, and each row is stored under inte_enabledlang.
            MemoryStore.save("inte_enabledlang", MemoryStore.fromJson("inte_enabledlang", JSON.parseObject(lang.replace('\'', '"'))));
        }
    }

    @AfterEach
    void clear() {
        // Clearing the table keeps these two languages out of other tests that share MemoryStore.
        MemoryStore.table("inte_enabledlang").clear();
    }

    @Test
    void returnsTheTextOfEveryLanguage() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click insertexpression",
            "callback insertexpression {\"expression\":\"billno\",\"prop\":\"{\\\"name\\\":\\\"Bill_no\\\",\\\"sample\\\":\\\"B001\\\"}\"}",
            "set locale en_US", "set content Leave_en2", "set locale zh_CN", "click btnok"));
        // The form opens on zh_CN with its text Leave, so the expression picked before any locale
        // change is appended to the Chinese text.
        assertTrue(text.contains("setValue locale zh_CN\nsetComboItems insertfield []\nsetValue content Leave\nshowForm wf_valueexpression"), text);
        assertTrue(text.contains("setValue locale en_US\nsetValue content Leave_en\n"), text);
        // en_US keeps Leave_en2, the text typed while it was selected. zh_CN keeps its original
        // text plus the picked expression, joined by a slash.
        assertTrue(text.endsWith("returnDataToParent {\"customSubject\":{\"en_US\":\"Leave_en2\",\"zh_CN\":\"Leave/Bill_no：{billno}\"},"
            + "\"sample\":\"{\\\"billno\\\":\\\"B001\\\"}\"}\nclose"), text);
    }

    @Test
    void cancelClosesWithoutReturning() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "set content Other", "click btncancel"));
        // After cancel the last line is close, with no returnDataToParent before it.
        assertTrue(text.endsWith("setValue content Other\nclose"), text);
    }
}
