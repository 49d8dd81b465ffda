/*
 * Two console scripts drive the delegation edit page and check the commands it emits. The first
 * script seeds a process definition whose model has two audit nodes. It then seeds a delegation
 * that points at that definition, picks a node in the node picker and fills the rule through the
 * rule-editor callback. The second script seeds the chain from the entity object to the entity
 * meta to a process definition's entry bill, so the bill picker is opened with that bill's number
 * and its choice is written back.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Editing a delegation: the node comes from the process's node picker, the rule from the rule editor, the entry bill from the bill picker (the bills processes are defined for). */
class WorkflowDelegateSettingNodeRuleConsoleTest {

    /**
     * Builds one model shape as JSON text; a null next omits the outgoing array, so
     * shape("a","T","N",null) yields
     * {"resourceId":"a","stencil":{"id":"T"},"properties":{"name":"N"}}.
     */
    private static String shape(String id, String type, String name, String next) {
        return "{\"resourceId\":\"" + id + "\",\"stencil\":{\"id\":\"" + type + "\"},\"properties\":{\"name\":\"" + name + "\"}"
            + (next == null ? "" : ",\"outgoing\":[{\"resourceId\":\"" + next + "\"}]") + "}";
    }

    @Test
    void picksTheNodeAndTheRule() throws Exception {
        // The model chains start through flow f1 to audit1 (Manager), then through f2 to audit2
        // (Finance), which has no outgoing flow.
        String model = "{\"properties\":{\"process_id\":\"p9161\"},\"childShapes\":[" + shape("start", "StartSignalEvent", "Start", "f1") + ","
            + shape("audit1", "AuditTask", "Manager", "f2") + "," + shape("audit2", "AuditTask", "Finance", null) + ","
            + "{\"resourceId\":\"f1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"target\":{\"resourceId\":\"audit1\"}},"
            + "{\"resourceId\":\"f2\",\"stencil\":{\"id\":\"SequenceFlow\"},\"target\":{\"resourceId\":\"audit2\"}}]}";
        // A process id beyond int range stays a long when the picker's parameters pass through JSON.
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSON.parseObject("{\"id\":3000009161,\"modeljson\":" + JSON.toJSONString(model) + "}")));
        // Scope "2" on this delegation, together with processdefinitionid 3000009161, is the case
        // in which the edit page offers the node and rule pickers checked below.
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject("{\"id\":9162,\"status\":\"0\","
            + "\"scope\":\"2\",\"islatestversion\":false,\"processdefinitionid\":{\"id\":3000009161},"
            + "\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":52,\"name\":\"Bob\"}}")));

        // After the node picker is shown, row 1 of its entryentity is ticked and confirmed; the
        // rule comes back through the sv_delegaterule callback as a showtext map and an
        // expression.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting", "open wf_delegatesetting_edit pkId=9162",
            "click sv_delegatenodename", "shown", "invoke entryentity selectRows 1", "click btnok", "close",
            "click sv_delegaterule", "callback sv_delegaterule {\"showtext\":{\"zh_CN\":\"Big_amount\"},\"expression\":\"${model.amount > 100}\"}"));
        // The picker receives procDefId as the long 3000009161 and hands its result to the
        // sv_delegatenodename callback.
        assertTrue(text.contains("showForm wf_delegatenode {\"procDefId\":3000009161,\"isIgnoreLicense\":true} callback=sv_delegatenodename"), text);
        // Row 1 picked the Finance node, so right after the picker closes the page stores its id
        // audit2, its localized name, and the plain name shown in the field.
        assertTrue(text.contains("close\nsetValue delegatenodeid audit2\nsetValue delegatenodename {\"zh_CN\":\"Finance\"}\nsetValue sv_delegatenodename Finance"), text);
        // The rule editor is opened in billRule mode with a context of property rule and type
        // DELEGATESETTINGRULE.
        assertTrue(text.contains("showForm wf_conditionrule_update {\"context\":{\"property\":\"rule\",\"type\":\"DELEGATESETTINGRULE\"},\"openType\":\"billRule\"}"), text);
        // The zh_CN show text fills the visible field; the expression is stored last, so the
        // output must end with it.
        assertTrue(text.contains("setValue sv_delegaterule Big_amount") && text.endsWith("setValue delegateexpression ${model.amount > 100}"), text);
    }

    @Test
    void picksTheEntryBill() throws Exception {
        // Scope "3" is the bill-scoped case, in which the entry bill picker is used instead of the
        // node picker.
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject("{\"id\":9172,\"status\":\"0\","
            + "\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":52,\"name\":\"Bob\"}}")));
        // The entity object maps the number er_9173 to the meta id D9173, and the entity meta
        // gives that id the name Claim.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject("{\"id\":9173,\"number\":\"er_9173\",\"dentityid\":\"D9173\"}")));
        MemoryStore.save("bos_entitymeta", MemoryStore.fromJson("bos_entitymeta", JSON.parseObject("{\"id\":\"D9173\",\"number\":\"er_9173\",\"name\":\"Claim\"}")));
        // A process definition whose entrabill is er_9173 is what puts that number in the picker's
        // NodeEntityNumbers list.
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", JSON.parseObject("{\"id\":9174,\"entrabill\":\"er_9173\"}")));

        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting", "open wf_delegatesetting_edit pkId=9172", "set scope \"3\"",
            "click entrabillname", "callback entrabillname {\"number\":\"er_9173\",\"name\":\"Claim\"}"));
        // The bill list opens single-select, flagged for delegation setting, limited to bills that
        // have a process.
        assertTrue(text.contains("showForm wf_bill_list {\"isMultiSelect\":false,\"isdelegatesetting\":true,\"NodeEntityNumbers\":[\"er_9173\"]} callback=entrabillname"), text);
        // The visible name comes from the callback; entrabillid is set to a reference whose
        // pkValue is the meta id D9173, not the entity object id 9173.
        assertTrue(text.contains("setValue entrabillname Claim") && text.contains("setValue entrabillid {") && text.contains("\"pkValue\":\"D9173\"}"), text);
    }
}
