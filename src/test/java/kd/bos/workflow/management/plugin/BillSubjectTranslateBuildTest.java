/*
 * Inserts locale rows straight into the workflow database table and builds scripts for en_US. Only
 * subject 7103 produces a script: its zh_CN row is another language, and 7104's en_US row has no
 * text. The script is named id.lang.sql, and single quotes in its values are doubled. It inserts
 * the full row and then updates the two mobile columns only where fbillsubjectmob is still null.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.i18n.api.model.dto.build.BuildFileResult;
import kd.bos.i18n.api.model.dto.build.BuildProcessParam;

/** The translation framework builds one SQL script per translated bill subject of the language, text quotes escaped. */
class BillSubjectTranslateBuildTest {

    @Test
    void buildsAScriptPerTranslatedSubject() {
        String insert = "insert into t_wf_billsubjectmodel_l (fpkid, fid, flocaleid, fbillsubject, fsubjectshowname, fbillsubjectmob, fbillsubmobname)"
            + " values (?, ?, ?, ?, ?, ?, ?)";
        // "Bob's leave" holds a single quote, which the script must write as two quotes.
        DB.execute(DBRoute.workflow, insert, new Object[] {"pk7103en", 7103L, "en_US", "Bob's leave", "Bob's leave", "Leave", "Leave"});
        DB.execute(DBRoute.workflow, insert, new Object[] {"pk7103zh", 7103L, "zh_CN", "请假", "请假", null, null});
        // Every text column is null here, so this row yields no script.
        DB.execute(DBRoute.workflow, insert, new Object[] {"pk7104en", 7104L, "en_US", null, null, null, null});
        BuildProcessParam param = new BuildProcessParam();
        param.setLang("en_US");

        List<BuildFileResult> results = new BillSubjectTranslateProcessor().buildProcess(param);

        // One result shows that both the zh_CN row and the all-null row were left out.
        assertEquals(1, results.size());
        assertEquals("7103:0000:7103.en_US.sql", results.get(0).getFileCode() + ":" + results.get(0).getStatus() + ":"
            + results.get(0).getBuildFileEntity().getName());
        String script = results.get(0).getBuildFileEntity().getContent();
        assertTrue(script.contains("values ('pk7103en',7103,'en_US','Bob''s leave','Bob''s leave','Leave','Leave');"), script);
        // The is-null guard makes the update fill only the mobile columns that are still empty.
        assertTrue(script.contains("update t_wf_billsubjectmodel_l set fbillsubjectmob = 'Leave', fbillsubmobname = 'Leave' where fid = 7103"
            + " and flocaleid = 'en_US' and (fbillsubjectmob is null);"), script);
    }
}
