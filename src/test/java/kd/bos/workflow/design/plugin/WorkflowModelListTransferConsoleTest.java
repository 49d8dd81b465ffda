/*
 * Drives the process model list's export, import, category and preset-export buttons through the
 * console and inspects what each one shows or produces. Before each test one wf_model row (id
 * 1001, key Proc_leave) is saved. After each test the model and permission tables are emptied.
 * Each test that needs a permission inserts a grant row for the button it presses. The two export
 * tests go beyond the console output: they read the produced zip back out of the temp file cache
 * and check its first entry.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process model list's export, preset export, import and category buttons. */
class WorkflowModelListTransferConsoleTest {

    @BeforeEach
    void model() {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_leave\",\"name\":\"Leave\",\"type\":\"AuditFlow\"}")));
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("perm_grant").clear();
    }

    /**
     * Inserts one perm_grant row giving user 1001 the given permission item on wf_model in the
     * fixed app id. Each test passes its own item. The preset-export test calls this not at all,
     * and the table is cleared after every test, so grants never carry over.
     */
    private static void grant(String permItem) {
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_model");
        grant.set("permitem", permItem);
        MemoryStore.save("perm_grant", grant);
    }

    @Test
    void exportZipsTheSelectedModelUnderTheChosenName() throws Exception {
        grant("4730fc9f000004ae");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item barexportmodel",
            "callback wf_modifyexportfilename \"Leave_export\""));
        // Export first asks for a file name in wf_modifyexportfilename. The scripted callback then
        // answers it with "Leave_export", which the export uses as the zip's name.
        assertTrue(text.contains("showForm wf_modifyexportfilename ") && text.contains("callback=wf_modifyexportfilename"), text);
        assertTrue(text.contains("showSuccessNotification 导出成功。"), text);
        // Cuts the URL out of the console text. The start skips the 8 characters of "openUrl ",
        // and the end adds the 16 characters of "Leave_export.zip" so the file name is included.
        // This assumes the name appears after the openUrl marker.
        String url = text.substring(text.indexOf("openUrl ") + 8, text.indexOf("Leave_export.zip") + 16);
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
             ZipInputStream zip = new ZipInputStream(in)) {
            // The zip holds one entry per exported model, named from the model's key: Proc_leave
            // gives Proc_leave.process.
            ZipEntry entry = zip.getNextEntry();
            assertTrue(entry != null && "Proc_leave.process".equals(entry.getName()), String.valueOf(entry));
        }
    }

    @Test
    void importedProcessesAreReported() throws Exception {
        grant("4730fc9f000003ae");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "item barimportmodel", "callback wf_import [\"Proc_new\"]"));
        // Import opens wf_import with no parameters. Its callback, a JSON array of imported
        // process keys, is what leads to the success notification.
        assertTrue(text.contains("showForm wf_import {} callback=wf_import"), text);
        assertTrue(text.contains("showSuccessNotification 导入成功。"), text);
    }

    @Test
    void categoryOpensForTheSelectedModels() throws Exception {
        grant("4715a0df000000ac");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item procategory"));
        // The ticked model's id is passed to the category form inside idList.
        assertTrue(text.contains("showForm wf_procategory {\"idList\":[1001]}"), text);
    }

    @Test
    void presetExportZipsTheSelectedModelsFiles() throws Exception {
        // No grant is saved before this export, yet it still yields a zip URL whose name contains
        // WFMODEL_.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item exportpresetmodel"));
        assertTrue(text.contains("openUrl ") && text.contains("WFMODEL_"), text);
        // The URL ends at the first ".zip" in the text; adding its 4 characters keeps the
        // extension.
        String url = text.substring(text.indexOf("openUrl ") + 8, text.indexOf(".zip") + 4);
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry = zip.getNextEntry();
            assertTrue(entry != null && "Proc_leave.process".equals(entry.getName()), String.valueOf(entry));
        }
    }
}
