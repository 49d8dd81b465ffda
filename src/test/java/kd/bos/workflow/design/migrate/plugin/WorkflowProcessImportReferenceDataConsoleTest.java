/*
 * Zips a .process file whose ReferenceData block lists two wf_role records. It seeds bos_formmeta
 * with er_leave under the id the file names, and seeds wf_role with only R_HERE. It then uploads
 * the zip and clicks next once. R_AUDIT must be listed as missing, R_HERE must appear nowhere, and
 * the wizard must still move to step 2. The @AfterEach clears the three tables that seeding and
 * the import write to.
 */
package kd.bos.workflow.design.migrate.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A process file with a ReferenceData block: step one lists the referenced base data missing here before going on. */
class WorkflowProcessImportReferenceDataConsoleTest {

    /**
     * The model's entrabillid_id matches the seeded bos_formmeta id 910000000077. ReferenceData
     * holds JSON inside the XML, keyed by entity number wf_role.
     */
    private static final String FILE = "<DeployModel><Models><wf_model><key>Proc_refleave</key><name>Leave</name><type>AuditFlow</type>"
        + "<entrabill>er_leave</entrabill><entrabillid_id>910000000077</entrabillid_id></wf_model></Models>"
        + "<ReferenceData>{\"referencedProcBaseDatas\":{\"wf_role\":[{\"id\":5,\"number\":\"R_AUDIT\",\"name\":\"Auditors\"},"
        + "{\"id\":6,\"number\":\"R_HERE\",\"name\":\"Present\"}]}}</ReferenceData></DeployModel>";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_role").clear();
        MemoryStore.table("bos_formmeta").clear();
    }

    @Test
    void listsTheMissingReferencedBaseData(@TempDir Path dir) throws Exception {
        // Without this row the bill named in the file would not match any stored metadata.
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSONObject.parseObject("{\"id\":910000000077,\"number\":\"er_leave\"}")));
        // Only R_HERE is stored, so of the two referenced roles only R_AUDIT counts as missing.
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSONObject.parseObject("{\"id\":6,\"number\":\"R_HERE\"}")));
        Path zip = dir.resolve("processes.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("leave.process"));
            z.write(FILE.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            FormShowParameter p = new FormShowParameter();
            p.addCustPlugin(WorkflowModelImportFilePlugin.class.getName());
            launcher.getConsole().open(FormMeta.load("wf_procmigrate_import"), p, null);
            // Unlike the success test there is just one nextbtn, so the output stops at step 2,
            // where the missing data is listed.
            launcher.getConsole().run(new BufferedReader(new StringReader("upload attachmentpanelap " + zip + "\nclick nextbtn\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue orgprocbasedatanumber R_AUDIT")), lines.toString());
            // noneMatch runs over every output line, so R_HERE must not be printed anywhere, not
            // just kept out of the missing list.
            assertTrue(lines.stream().noneMatch(l -> l.contains("R_HERE")), lines.toString());
            // The missing role does not block the wizard; step 2 is still reached.
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue step 2")), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
