/*
 * Imports a process file into a store that already holds conflicting data and answers each
 * question the import asks. A stored model with the same key but another entity number leads,
 * after the overwrite question, to a second question with callback differentBill. A stored bill
 * summary with the number used in the file leads to a question with callback
 * coverImportMBSummaryCfg. After the Yes answers, the process key is returned and the stored model
 * reflects the import.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Importing process files, second questions: a stored process of another entity, and a stored bill summary of the same number. */
class ImportModelSecondConfirmConsoleTest {

    /**
     * The third placeholder is spliced in after Models, so a test can append a section such as a
     * bill summary or leave it empty.
     */
    private static final String PROCESS = "<DeployModel><Models><wf_model><key>%s</key><name>%s</name><type>AuditFlow</type>"
        + "<entrabill>er_expense</entrabill></wf_model></Models>%s</DeployModel>";

    /**
     * Both tests import key Proc_exp, so one filter serves every lookup.
     */
    private static final QFilter[] BY_KEY = {new QFilter("key", "=", "Proc_exp")};

    /**
     * JUnit gives each test its own temporary folder, which zip writes into.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void bill() {
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSON.parseObject("{\"id\":\"EXP01\",\"number\":\"er_expense\"}")));
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_mbillsummary_cfg").clear();
        MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("id", "=", "EXP01")});
    }

    @Test
    void processOfAnotherEntityIsOverwrittenAfterBothConfirms() throws Exception {
        // The bill matches the file, but entitynumber er_expense_old differs, and the
        // differentBill question is expected after the first confirm.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_exp\",\"name\":\"Old\",\"type\":\"AuditFlow\",\"entrabill\":\"er_expense\",\"entitynumber\":\"er_expense_old\"}")));
        // Answers are given in order, existData first and then differentBill; an empty summaries
        // argument adds nothing to the file.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_import", "upload attachmentpanelap " + zip("Renewed", ""), "click btnok",
            "confirm existData Yes", "confirm differentBill Yes"));
        assertTrue(text.contains("showConfirm 流程编码为“Proc_exp”的流程绑定的单据与导入的数据不一致，是否继续？") && text.contains("callback=differentBill"), text);
        assertTrue(text.contains("returnDataToParent [\"Proc_exp\"]"), text);
        assertEquals("Renewed", MemoryStore.find("wf_model", BY_KEY).get(0).getString("name"));
    }

    @Test
    void storedBillSummaryIsCoveredAfterConfirming() throws Exception {
        // The stored summary shares number MBS_1 and bill er_expense with the one in the file.
        DynamicObject summary = MemoryStore.newRow("wf_mbillsummary_cfg");
        summary.set("number", "MBS_1");
        summary.set("billtype", "er_expense");
        MemoryStore.save("wf_mbillsummary_cfg", summary);
        String text = ConsoleRun.text(ConsoleRun.run("open wf_import", "upload attachmentpanelap " + zip("New",
            "<MobileBillSummaryCfg><wf_mbillsummary_cfg><number>MBS_1</number><billtype_id>er_expense</billtype_id></wf_mbillsummary_cfg></MobileBillSummaryCfg>"),
            "click btnok", "confirm coverImportMBSummaryCfg Yes"));
        assertTrue(text.contains("showConfirm 是否覆盖流程Proc_exp中的“单据摘要MBS_1”？") && text.contains("callback=coverImportMBSummaryCfg"), text);
        assertTrue(text.contains("returnDataToParent [\"Proc_exp\"]"), text);
        List<DynamicObject> models = MemoryStore.find("wf_model", BY_KEY);
        // The coversummarycfg flag on the stored model records that the user chose to cover the
        // summary.
        assertEquals(Boolean.TRUE, models.get(0).get("coversummarycfg"), text);
    }

    private Path zip(String name, String summaries) throws Exception {
        Path zip = dir.resolve(name + ".zip");
        // The entry is always Proc_exp.process; name sets only the zip file name and the model
        // name.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("Proc_exp.process"));
            z.write(String.format(PROCESS, "Proc_exp", name, summaries).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return zip;
    }
}
