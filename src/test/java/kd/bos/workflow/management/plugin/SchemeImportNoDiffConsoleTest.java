/*
 * Before each test, seeds bill er_nodiffbill, resource 97014 and process Proc_n named Same flow.
 * The zip from scheme() holds a scheme with the same key, name and bill, so the import lists it
 * under no difference. The first test covers it; the second also seeds mobile bill summary MBS_n
 * for the same bill and adds it to the scheme, so covering asks for confirmation first. Cleanup
 * after each test removes every seeded row.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * An unchanged existing process is listed under "no difference" and imports as the user chooses; a scheme whose mobile
 * bill summary already exists for the same bill asks before covering it.
 */
class SchemeImportNoDiffConsoleTest {
    /**
     * The key filter shared by the tests and the cleanup.
     */
    private static final QFilter[] BY_KEY = {new QFilter("key", "=", "Proc_n")};

    /**
     * JUnit injects a fresh temporary folder for each test, so scheme() can reuse the name
     * same.zip.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void existingProcess() {
        DynamicObject bill = MemoryStore.newRow("bos_formmeta");
        bill.set("id", "97004");
        bill.set("number", "er_nodiffbill");
        MemoryStore.save("bos_formmeta", bill);
        DynamicObject resource = MemoryStore.newRow("wf_resource");
        resource.set("id", 97014L);
        MemoryStore.save("wf_resource", resource);
        // No id is set; the process is found by key.
        DynamicObject proc = MemoryStore.newRow("wf_processdefinition");
        proc.set("key", "Proc_n");
        proc.set("name", "Same flow");
        proc.set("entrabill", "er_nodiffbill");
        proc.set("resourceid", 97014L);
        MemoryStore.save("wf_processdefinition", proc);
    }

    @AfterEach
    void cleanUp() {
        MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("number", "=", "er_nodiffbill")});
        MemoryStore.delete("wf_processdefinition", BY_KEY);
        MemoryStore.delete("wf_resource", new QFilter[] {new QFilter("id", "=", 97014L)});
        // This delete runs after both tests, though only the second one seeds MBS_n.
        MemoryStore.delete("wf_mbillsummary_cfg", new QFilter[] {new QFilter("number", "=", "MBS_n")});
    }

    @Test
    void listsAnUnchangedProcessAndCoversIt() throws Exception {
        // An empty string adds no summary section to the scheme.
        Path zip = scheme("");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + zip, "click btnok", "shown",
            "set strategyfornodiff COVER 0", "click btnok"));
        // The unchanged process is shown as its name with the key in parentheses, and the
        // no-difference count is set.
        assertTrue(text.contains("setValue namefornodiff Same flow ( Proc_n ) 0") && text.contains("setText nodiffcount"), text);
        assertTrue(text.contains("returnDataToParent {\"importType\":{\"Proc_n\":\"COVER\"}") && text.endsWith("close"), text);
        // Covering keeps a single row for the key.
        assertEquals(1, MemoryStore.find("wf_processdefinition", BY_KEY).size(), text);
    }

    @Test
    void asksBeforeCoveringAnExistingSummary() throws Exception {
        // This summary has the same number and bill type as the one in the scheme, so the import
        // finds an existing summary.
        DynamicObject summary = MemoryStore.newRow("wf_mbillsummary_cfg");
        summary.set("number", "MBS_n");
        summary.set("billtype", "er_nodiffbill");
        MemoryStore.save("wf_mbillsummary_cfg", summary);
        Path zip = scheme("<MobileBillSummaryCfg><wf_mbillsummary_cfg><number>MBS_n</number><billtype_id>er_nodiffbill</billtype_id>"
            + "</wf_mbillsummary_cfg></MobileBillSummaryCfg>");
        // The confirm step answers Yes to the callback that the cover prompt registers.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + zip, "click btnok", "shown",
            "set strategyfornodiff COVER 0", "click btnok", "confirm coverImportMBSummaryCfg Yes"));
        // The prompt names the process key and the summary number and registers the
        // coverImportMBSummaryCfg callback.
        assertTrue(text.contains("showConfirm “流程【Proc_n】中的移动单据摘要设置【MBS_n】”已经存在，覆盖后其他引用了该移动单据摘要的流程将使用导入后的数据，是否确认覆盖？ "
            + "callback=coverImportMBSummaryCfg"), text);
        assertTrue(text.endsWith("close"), text);
        // Answering Yes marks the covered process with coversummarycfg set to true.
        assertEquals(Boolean.TRUE, MemoryStore.find("wf_processdefinition", BY_KEY).get(0).get("coversummarycfg"), text);
    }

    /**
     * Writes same.zip into the test's folder with the Proc_n scheme and puts the given summary XML
     * just before the closing root tag; each call overwrites the file.
     */
    private Path scheme(String summaries) throws Exception {
        Path zip = dir.resolve("same.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("Proc_n.scheme"));
            z.write(("<ExportScheme><ProcessDefinitions><wf_processdefinition><key>Proc_n</key><name>Same flow</name>"
                + "<entrabill>er_nodiffbill</entrabill><entrabillid>97004</entrabillid></wf_processdefinition></ProcessDefinitions>"
                + "<Schemes></Schemes><Resources></Resources>" + summaries + "</ExportScheme>").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return zip;
    }
}
