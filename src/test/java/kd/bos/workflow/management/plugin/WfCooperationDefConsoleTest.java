/*
 * Loads a stored cooperation definition that has the hr/hrmp key pair and two relation type rows,
 * one of them with a code longer than 35 characters. It then changes the factory package and saves
 * twice. Opening the form must fill the package from the keys, setting the package must write the
 * keys back, and a save must be cancelled while a code is too long.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The cooperation definition: package and cloud/app keys follow each other; save checks relation type codes. */
class WfCooperationDefConsoleTest {

    @Test
    void keepsPackageAndKeysTogetherAndChecksCodesOnSave() throws Exception {
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
            JSON.parseObject("{\"id\":\"BOSUSER01\",\"number\":\"bos_user\",\"name\":\"User\"}")));
        MemoryStore.save("wf_cooperationdef", MemoryStore.fromJson("wf_cooperationdef", JSON.parseObject(
            "{\"id\":11,\"number\":\"hr_coop\",\"cloudkey\":\"hr\",\"appkey\":\"hrmp\",\"relationtypeentry\":"
                + "[{\"reltypenum\":\"ok\"},{\"reltypenum\":\"a_code_that_is_longer_than_35_chars_x\"}]}")));
        // The command "set reltypenum short 1" shortens only the row at index 1, which holds the
        // long code; the first save still meets that long code.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_cooperationdef pkId=11",
            "set factorypackage kd.fi.gl.servicehelper", "op save", "set reltypenum short 1", "op save"));
        // Opening with cloudkey hr and appkey hrmp must fill the package as
        // kd.hr.hrmp.servicehelper, and setting kd.fi.gl.servicehelper must split it back into fi
        // and gl.
        assertTrue(text.contains("setValue factorypackage kd.hr.hrmp.servicehelper"), text);
        assertTrue(text.contains("setValue cloudkey fi\nsetValue appkey gl"), text);
        // The text must end with the setValue of the shortened code, so the second save prints
        // nothing further and is not cancelled.
        assertTrue(text.endsWith("showTipNotification 关系类型编码长度不能超过35个字符。\noperationCancelled save\nsetValue reltypenum short 1"), text);
    }
}
