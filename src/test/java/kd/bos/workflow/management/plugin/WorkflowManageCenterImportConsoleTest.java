/*
 * Builds a zip holding one scheme file that defines process Proc_li for bill er_listbill, then
 * runs the list's import item. The import page receives the upload, its OK leads to a second page
 * whose OK imports, and the closes return to the list. The output must show the import page, a
 * validation page reporting the new process as created but disabled, and a final list refresh; the
 * store must then contain the process.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Importing processes from the process management list: the import and strategy pages create the process and the list reports it. */
class WorkflowManageCenterImportConsoleTest {

    @AfterEach
    void drop() {
        MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("number", "=", "er_listbill")});
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("permitem", "=", "4730fc9f000003ae")});
    }

    @Test
    void importsAProcessAndListsTheResult(@TempDir Path dir) throws Exception {
        // The form metadata row lets the imported process resolve entrabill er_listbill with the
        // id 97003 given in the scheme.
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSON.parseObject("{\"id\":\"97003\",\"number\":\"er_listbill\"}")));
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"4730fc9f000003ae\",\"entity\":\"wf_processdefinition\"}")));
        // The zip is written into a JUnit temporary directory, which is removed after the test.
        Path zip = dir.resolve("list.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("Proc_li.scheme"));
            // The entry body is minimal scheme XML, and the entry name matches the process key.
            z.write(("<ExportScheme><ProcessDefinitions><wf_processdefinition><key>Proc_li</key><name>List flow</name>"
                + "<entrabill>er_listbill</entrabill><entrabillid>97003</entrabillid></wf_processdefinition></ProcessDefinitions></ExportScheme>")
                .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }

        // Each shown fires the page-shown event on the newly opened page before it is used; the
        // two closes end the remaining pages so that control returns to the list.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition", "item barimport", "shown",
            "upload attachmentpanelap " + zip, "click btnok", "shown", "click btnok", "close", "close"));
        assertTrue(text.contains("showForm wf_schemeimport {} callback=wf_schemeimport"), text);
        // The message reports that the process was imported as new and starts disabled, so it must
        // be enabled by hand.
        assertTrue(text.contains("showForm wf_validateinfos {\"messages\":[{\"bizFlowEntityValidError\":false,\"defaultDescription\":\"Proc_li\","
            + "\"info\":\"流程：[Proc_li]新建导入成功，默认为禁用，需手动启用\",\"objName\":\"流程\",\"title\":\"List flow\"}]"), text);
        // The list refreshes last, so the new row appears.
        assertTrue(text.endsWith("refresh"), text);
        assertTrue(!MemoryStore.find("wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_li")}).isEmpty(), text);
    }
}
