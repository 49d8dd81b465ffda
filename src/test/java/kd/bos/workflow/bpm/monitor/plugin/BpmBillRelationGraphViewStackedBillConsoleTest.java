/*
 * Opens the stacked-bill plugin by class name on a launcher that is never started, and drives it
 * with single console commands. It seeds entity metadata and eleven bills, then checks that the
 * main panel shows ten cards. Clicking one bill's link must open that bill, and clicking "view
 * all" must open the list once with every id.
 */
package kd.bos.workflow.bpm.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The stacked-bill card of the bill-relation graph: a card per stored bill (ten at most), a bill's number opens the bill, "view all" opens the list. */
class BpmBillRelationGraphViewStackedBillConsoleTest {

    /**
     * Removes the er_bill metadata and bills after each test so other tests do not see them.
     */
    @AfterEach
    void clear() {
        MemoryStore.delete("bos_entityobject", new QFilter[] {new QFilter("id", "=", "er_bill")});
        MemoryStore.table("er_bill").clear();
    }

    @Test
    void cardsShowTheStoredBillNumbersAndViewAllOpensTheBillList() {
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
            JSON.parseObject("{\"id\":\"er_bill\",\"billno\":\"billno\",\"fields\":[\"billno\",\"name\"]}")));
        StringBuilder ids = new StringBuilder();
        // Bills get ids 101 to 111, and ids becomes "101","102",…,"111", quoted and
        // comma-separated, with no comma before the first.
        for (int i = 1; i <= 11; i++) {
            MemoryStore.save("er_bill", MemoryStore.fromJson("er_bill",
                JSON.parseObject("{\"id\":" + (100 + i) + ",\"billno\":\"B-" + (100 + i) + "\",\"name\":\"Bill " + i + "\"}")));
            ids.append(i == 1 ? "" : ",").append("\"").append(100 + i).append("\"");
        }
        Launcher launcher = new Launcher();
        ViewOut.clear();
        launcher.getConsole().execute("open " + BpmBillRelationGraphViewStackedBillPlugin.class.getName()
            + " entityNumber=er_bill billIds=[" + ids + "]");
        String panel = ViewOut.lines().stream().filter(l -> l.contains("updateControlMetadata mainpanel")).findFirst()
            .orElseThrow(() -> new AssertionError(ViewOut.lines().toString()));
        // Bills B-101 to B-110 are shown and B-111 is not, so eleven ids yield ten cards.
        assertTrue(panel.contains("B-101") && panel.contains("B-110") && panel.contains("Bill 1") && !panel.contains("B-111"), panel);
        // The link keys end in a generated number, so they are found by pattern and the match is
        // reused for the click.
        Matcher link = Pattern.compile("link_all-stacked-labelap\\d+").matcher(panel);
        assertTrue(link.find(), panel);

        // A bill link's key carries the entity and the bill id, so this one belongs to bill 102.
        Matcher bill = Pattern.compile("link_bill_labelap\\d+-er_bill-102").matcher(panel);
        assertTrue(bill.find(), panel);
        ViewOut.clear();
        launcher.getConsole().execute("click " + bill.group());
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm er_bill")), ViewOut.lines().toString());

        ViewOut.clear();
        launcher.getConsole().execute("click " + link.group());
        List<String> lines = ViewOut.lines();
        // Exactly one list opening is expected, and it carries both 101 and 111, including the
        // bill that got no card.
        assertEquals(1, lines.stream().filter(l -> l.contains("showForm er_bill") && l.contains("101") && l.contains("111")).count(),
            lines.toString());
    }
}
