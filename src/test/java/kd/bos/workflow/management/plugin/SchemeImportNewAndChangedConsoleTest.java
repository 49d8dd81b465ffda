/*
 * Writes one zip with two schemes, Proc_new17 and Proc_chg17. Each carries a type, version 2 and a
 * model with one audit task named Review. Both are imported with the default strategies, and then
 * the new process's scheme page is opened. Both runs load the data named after this class first.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A new and a changed process imported together: both strategies start as "create" and both are imported, with the files' version and model. */
class SchemeImportNewAndChangedConsoleTest {

    @Test
    void createsBoth(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("two.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            // Both entries share bill er_bill18201 and differ only in key and name.
            for (String key : new String[] {"Proc_new17", "Proc_chg17"}) {
                z.putNextEntry(new ZipEntry(key + ".scheme"));
                // modeljson holds the model as JSON text inside the XML element.
                z.write(("<ExportScheme><ProcessDefinitions><wf_processdefinition><key>" + key + "</key><name>Flow " + key + "</name>"
                    + "<entrabill>er_bill18201</entrabill><entrabillid>18201</entrabillid><type>AuditFlow</type><version>2</version>"
                    + "<modeljson>{\"childShapes\":[{\"resourceId\":\"Audit1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Review\"}}]}"
                    + "</modeljson></wf_processdefinition></ProcessDefinitions>"
                    + "<Schemes></Schemes><Resources></Resources></ExportScheme>").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        // OK on the strategy page is clicked without changing any strategy, so the result shows
        // the defaults.
        String text = ConsoleRun.text(ConsoleRun.runIn("SchemeImportNewAndChangedConsoleTest", "open wf_schemeimport",
            "upload attachmentpanelap " + zip, "click btnok", "shown", "click btnok"));
        // Both keys come back as CREATE, the changed process included.
        assertTrue(text.contains("returnDataToParent {\"importType\":{") && text.contains("\"Proc_new17\":\"CREATE\"")
            && text.contains("\"Proc_chg17\":\"CREATE\"") && text.endsWith("close"), text);

        // The new process is listed with the file's version and its scheme page has the file's model.
        Object id = MemoryStore.find("wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_new17")}).get(0).getPkValue();
        // The imported definition is selected by its stored id, and loading the designer with that
        // procDefId opens its scheme page.
        text = ConsoleRun.text(ConsoleRun.runIn("SchemeImportNewAndChangedConsoleTest", "open wf_processdefinition", "list",
            "select " + id, "item barprocesssalution", "shown", "invoke workflowdesigner loadData wf_processconfig_scheme {\"procDefId\":\"" + id + "\"}"));
        // The file's version 2 shows in the title as V2.0, and no output line mentions an error.
        assertTrue(text.contains("setText title Flow Proc_new17 V2.0") && !text.contains("error"), text);
        // Searching only after the designer's open call checks that the model passed to the
        // designer contains the Review task.
        assertTrue(text.substring(text.indexOf("invokeControlMethod workflowdesigner open")).contains("Review"), text);
    }
}
