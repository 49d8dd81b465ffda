/*
 * Seeds the er_leave metadata and a version-1 definition keyed Proc_leave, then zips a .scheme
 * file with the same key. The wizard runs with the scheme plugin: upload, next, answer the
 * goToTheSecondStep confirm Yes, next. Lines are captured inside the try and checked after finally
 * has stopped the launcher. Three things are expected: the new-version confirm, the
 * disabled-by-default note, and two stored versions.
 */
package kd.bos.workflow.design.migrate.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The import wizard opened for process schemes: a scheme whose process exists is confirmed as a new version and imported. */
class WorkflowSchemeImportConsoleTest {

    /**
     * The scheme format uses entrabillid without the _id suffix that the model file carries, and
     * its value is the seeded metadata id.
     */
    private static final String FILE = "<ExportScheme><ProcessDefinitions><wf_processdefinition><key>Proc_leave</key><name>Leave</name>"
        + "<type>AuditFlow</type><entrabill>er_leave</entrabill><entrabillid>910000000077</entrabillid></wf_processdefinition>"
        + "</ProcessDefinitions></ExportScheme>";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.table("bos_formmeta").clear();
    }

    @Test
    void importsTheSchemeAsANewVersion(@TempDir Path dir) throws Exception {
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSONObject.parseObject("{\"id\":910000000077,\"number\":\"er_leave\"}")));
        // Because this existing row has the same key as the file, the wizard must ask before
        // importing and must create a second version.
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSONObject.parseObject("{\"id\":95001,\"key\":\"Proc_leave\",\"name\":\"Leave\",\"type\":\"AuditFlow\",\"entrabill\":\"er_leave\",\"version\":1}")));
        Path zip = dir.resolve("schemes.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("leave.scheme"));
            z.write(FILE.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        // lines is declared outside the try, so the assertions can read it after finally has run.
        List<String> lines;
        try {
            ViewOut.clear();
            FormShowParameter p = new FormShowParameter();
            p.addCustPlugin(WorkflowSchemeImportFilePlugin.class.getName());
            launcher.getConsole().open(FormMeta.load("wf_procmigrate_import"), p, null);
            // The confirm answer comes between the two next clicks; without it the second click
            // would have no consent to create a new version.
            launcher.getConsole().run(new BufferedReader(new StringReader("upload attachmentpanelap " + zip
                + "\nclick nextbtn\nconfirm goToTheSecondStep Yes\nclick nextbtn\n")));
            lines = ViewOut.lines();
        } finally {
            launcher.stop();
        }
        // The confirm text says a process with the same code already exists and that continuing
        // creates a new version.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 当前环境中存在编码相同的流程，如继续导入，将创建新版本流程")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("导入成功的流程，默认为禁用态")), lines.toString());
        List<DynamicObject> versions = MemoryStore.find("wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_leave")});
        // Two rows are expected: the seeded row 95001 and the imported one.
        assertEquals(2, versions.size());
        // getInt reads the version as a number, unlike the string comparison in the migration
        // test.
        assertEquals(2, versions.get(1).getInt("version"));
    }
}
