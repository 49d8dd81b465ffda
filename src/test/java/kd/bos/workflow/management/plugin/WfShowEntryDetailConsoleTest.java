/*
 * Seeds a bill with 32 expense rows before each test and opens the mobile entry detail view on it
 * through a host form, using a one-column config. The first test checks that the view loads 30
 * rows and titles the grid with the entry's name, then after next page loads the remaining 2 and
 * disables paging. The second test marks the column editable, points at a stored summary config,
 * clicks edit and returns a changed bill through the update callback. It expects all 32 rows
 * reloaded with the change.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The mobile entry view of a bill: one entry's rows shown a page at a time, with the columns of the bill summary config. */
class WfShowEntryDetailConsoleTest {

    /**
     * Field config for the remark column only; the %s slot sets editable, so each test formats it
     * with false or true.
     */
    private static final String CONFIG = "[{\"fieldkey\":\"remark\",\"fieldid\":\"remark\",\"fieldtype\":\"TextField\",\"isheadfield\":false,"
        + "\"entrylocation\":\"expenseentry\",\"entrylocationname\":{\"zh_CN\":\"Expenses\"},\"fieldname\":{\"zh_CN\":\"Remark\"},"
        + "\"fontsize\":0,\"editable\":%s}]";
    /**
     * Opens the detail view on bill 8201's expense entry with an empty hidden-number list; the
     * formatted config is appended after configfields=.
     */
    private static final String OPEN = "open wf_showentrydetail billtype=er_entrybill entrykey=expenseentry billid='8201' disvisblenumber=[] configfields=";

    @BeforeEach
    void bill() {
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
            JSON.parseObject("{\"id\":\"er_entrybill\",\"entries\":[\"expenseentry\"],\"entryfields\":{\"expenseentry\":[\"remark\"]}}")));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // There are 32 rows, trip1 to trip32, which is two more than the 30 rows a page holds, so
        // paging leaves exactly 2 rows for the second page.
        for (int i = 1; i <= 32; i++) {
            DynamicObject row = MemoryStore.newRow("expenseentry");
            row.set("id", 8201000L + i);
            row.set("remark", "trip" + i);
            rows.add(row);
        }
        DynamicObject bill = MemoryStore.newRow("er_entrybill");
        bill.set("id", 8201L);
        bill.set("expenseentry", rows);
        MemoryStore.save("er_entrybill", bill);
    }

    @Test
    void showsTheFirstPageOfTheEntryAndTheNextOnPaging() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_entrygrid_host", OPEN + String.format(CONFIG, false), "click nextpage"));
        // The gridFullScreen call separates the two loads: text before its first appearance
        // belongs to the first page.
        String first = text.substring(0, text.indexOf("invokeControlMethod mobileentryentity gridFullScreen"));
        // Each setValue line ends with a zero-based row index, so trip30 at 29 is the last row of
        // the first page, and trip31 must not appear yet.
        assertTrue(first.contains("batchCreateNewEntryRow mobileentryentity 30") && first.contains("setValue remark trip30 29")
            && !first.contains("trip31") && first.contains("executeClientCommand setCaption [Expenses]"), text);
        String next = text.substring(text.indexOf("gridFullScreen"));
        // Row indices on the second page continue at 30 rather than restarting at 0, and nextpage
        // is disabled because there is no third page.
        assertTrue(next.contains("setEnable false [nextpage]") && next.contains("batchCreateNewEntryRow mobileentryentity 2")
            && next.contains("setValue remark trip31 30") && next.contains("setValue remark trip32 31"), text);
    }

    @Test
    void editedRowsComeBackIntoTheGrid() throws Exception {
        // A stored summary config 990001 whose remark entry is editable; the open command refers
        // to it through billsummaryid.
        MemoryStore.save("wf_mbillsummary_cfg", MemoryStore.fromJson("wf_mbillsummary_cfg", JSON.parseObject(
            "{\"id\":990001,\"entryentity\":[{\"fieldkey\":\"remark\",\"entrylocation\":\"expenseentry\",\"editable\":true}]}")));
        // The edit page gives back the bill as JSON, its second row changed.
        JSONArray rows = new JSONArray();
        // Every row is returned with its id; only row 2 gets the remark taxi, and the rest keep
        // tripN.
        for (int i = 1; i <= 32; i++) {
            rows.add(new JSONObject().fluentPut("id", 8201000L + i).fluentPut("remark", i == 2 ? "taxi" : "trip" + i));
        }
        // The bill JSON is serialized a second time, so the callback argument is a quoted JSON
        // string.
        String returned = JSON.toJSONString(new JSONObject().fluentPut("id", 8201L).fluentPut("expenseentry", rows).toJSONString());

        String text = ConsoleRun.text(ConsoleRun.run("open wf_entrygrid_host",
            OPEN + String.format(CONFIG, true) + " type=toHandle billsummaryid=990001", "click edit", "callback updateEntryInfo " + returned));
        // The grid must be filled with all 32 rows in one batch, and the edit button must be made
        // visible.
        assertTrue(text.contains("setVisible true [edit]") && text.contains("batchCreateNewEntryRow mobileentryentity 32"), text);
        // The text from the edit form's showForm onward covers the edit page's parameters and the
        // reload after the callback.
        String edit = text.substring(text.indexOf("showForm wf_editentrydetail"));
        assertTrue(edit.contains("\"dynamicObjectInfo\":") && edit.contains("updateEntryInfo"), text);
        // After the callback, index 1 holds taxi and index 31 holds trip32, so the returned rows
        // replace the grid's rows in order.
        assertTrue(edit.contains("setValue remark taxi 1") && edit.contains("setValue remark trip32 31"), text);
    }
}
