package kd.bos.workflow.design.plugin.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Opens the process-addressing log of a bill and lists the logs the engine wrote for it. */
class AddressProcedureLogConsoleTest {

    @Test
    void listsTheAddressingLogsOfTheBill() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.save("wf_parselog", MemoryStore.fromJson("wf_parselog", JSONObject.parseObject(
                "{\"id\":71,\"parsetype\":\"AddressParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B001\","
                    + "\"businesskey\":\"9001\",\"name\":\"Travel approval\",\"processdefinitionid\":5,\"subprocess\":true}")));
            System.out.println("DBG2 " + MemoryStore.find("wf_parselog", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("parsetype", "=", "AddressParseLog")}).size() + MemoryStore.find("wf_parselog", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("billno", "=", "B001").or(new kd.bos.orm.query.QFilter("businesskey", "=", "B001"))}).size()); System.out.println("DBG " + MemoryStore.find("wf_parselog", null) + " " + new kd.bos.workflow.engine.RuntimeService().findAddressParseLog("er_tripreqbill", "B001").size());
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_log_addressprocedure entitynumber=er_tripreqbill billno=B001\nopen wf_log_addressprocedure entitynumber=er_tripreqbill billno=B002\nquit\n")));
            List<String> lines = ViewOut.lines();
            System.out.println(String.join("\n", lines));
        } finally {
            launcher.stop();
        }
    }
}
