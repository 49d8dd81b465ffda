/*
 * Seeds a coordinate request on task 100000700002 and checks the mobile approval page built for
 * it. The console clicks the coordinate toolbar item and then answers that item's callback with an
 * empty object. That answer must close the approval page as the final output.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile approval page of a task the user was asked to coordinate: only the coordinate button, which opens the reply on the deal page; its close closes the page. */
class ApprovalPageMobileCoordinateReplyConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    @Test
    void coordinateReplyOpensTheDealPage() throws Exception {
        // taskid ties the record to the task opened below. userid 1001 is the user asked to
        // coordinate, and requesterid 1002 the user asking.
        MemoryStore.save("wf_coordinaterecord", MemoryStore.fromJson("wf_coordinaterecord", JSONObject.parseObject(
            "{\"id\":940001,\"taskid\":100000700002,\"userid\":1001,\"requesterid\":1002,\"message\":\"Please_check_prices\"}")));
        ViewOut.clear();
        // The callback command uses the same key as the clicked item, answering the deal page with
        // an empty JSON object.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mob taskId=100000700002\n"
            + "click mbaritem_coordinate\ncallback mbaritem_coordinate {}\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The toolbar must hold More and the coordinate item. The absence of Consent shows that
        // the task's normal decisions are left out.
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"items\":[{\"id\":\"mbaritem_more\"") && l.contains("{\"id\":\"mbaritem_coordinate\",\"key\":\"mbaritem_coordinate\",\"name\":\"协办处理\"")
            && !l.contains("\"Consent\"")), lines.toString());
        // The deal page opens with the node text first in its parameters and audit type
        // audittype_coordinaterp. It replies through callback mbaritem_coordinate.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile {\"nodetext\":\"Finance approval\"")
            && l.contains("\"auditType\":\"audittype_coordinaterp\"") && l.endsWith("callback=mbaritem_coordinate")), lines.toString());
        // The close after the empty callback must be the last captured line.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
