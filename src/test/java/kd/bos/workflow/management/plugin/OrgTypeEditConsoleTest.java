package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The org-type edit form fills a row's org number from the chosen org and needs one org before its toolbar action. */
class OrgTypeEditConsoleTest {

    @Test
    void fillsTheOrgNumberAndNeedsAnOrg() throws Exception {
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":100001,\"number\":\"ORG-A\",\"name\":\"Head office\"}")));
        MemoryStore.save("wf_orgtype", MemoryStore.fromJson("wf_orgtype", JSON.parseObject(
            "{\"id\":611,\"number\":\"ot_x\",\"entryentity\":[{\"includesubordinate\":true},{\"includesubordinate\":false}]}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_orgtype_edit pkId=611", "item baritemap", "set orgid 100001 0",
            "item baritemap"));
        assertTrue(text.contains("showTipNotification 所属组织不能为空。\nitemClickCancelled baritemap"), text);
        assertTrue(text.endsWith("setValue orgnumber ORG-A 0"), text);
        assertFalse(text.substring(text.indexOf("setValue orgid")).contains("itemClickCancelled"), text);
    }
}
