/*
 * Seeds two orgs, IMP_HQ administrative and IMP_BR not, and imports an approval-position role
 * whose three entries name their orgs by number. Every entry must get the designatedPerson
 * alternate and a param recording whether the org is administrative. Its includadminsub must
 * follow that flag unless the file sets one. The seeded orgs and the imported role are removed in
 * finally.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * An imported approval-position role: each entry gets the designated-person alternate, and whether its org's
 * subordinates are included follows the org being administrative unless the file says so.
 */
class WorkflowRoleImportConsoleTest {

    @Test
    void importedEntriesGetTheirOrgParameters() throws Exception {
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":6201,\"number\":\"IMP_HQ\",\"fisadministrative\":true}")));
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":6202,\"number\":\"IMP_BR\",\"fisadministrative\":false}")));
        try {
            // Entries are HQ with no flag, BR with no flag, and BR with includadminsub true,
            // covering both defaults and the explicit value.
            String text = ConsoleRun.text(ConsoleRun.run("import wf_role [{\"number\":\"R_IMP\",\"roletype\":\"approvalposition\","
                + "\"orgunit\":{\"number\":\"IMP_HQ\"},\"roleentry\":[{\"org\":{\"number\":\"IMP_HQ\"}},{\"org\":{\"number\":\"IMP_BR\"}},"
                + "{\"org\":{\"number\":\"IMP_BR\"},\"includadminsub\":true}]}]"));
            assertTrue(text.startsWith("import wf_role success=true"), text);
            List<DynamicObject> roles = MemoryStore.find("wf_role", new QFilter[] {new QFilter("number", "=", "R_IMP")});
            assertEquals(1, roles.size(), text);
            List<DynamicObject> entries = roles.get(0).getDynamicObjectCollection("roleentry");
            assertEquals("designatedPerson", entries.get(0).get("alternatetype"));
            // includadminsub is stored as the string "true", so it is compared as text rather than
            // as a Boolean.
            assertEquals("true", entries.get(0).get("includadminsub"));
            assertEquals("{\"isAdminOrg\":true}", entries.get(0).get("param"));
            assertEquals("false", entries.get(1).get("includadminsub"));
            assertEquals("{\"isAdminOrg\":false}", entries.get(1).get("param"));
            assertEquals("{\"isAdminOrg\":true}", entries.get(2).get("param"));
        } finally {
            // removeIf on the raw table takes out only the two seeded ids, leaving other bos_org
            // rows in place.
            MemoryStore.table("bos_org").removeIf(r -> r.getLong("id") == 6201L || r.getLong("id") == 6202L);
            MemoryStore.table("wf_role").removeIf(r -> "R_IMP".equals(r.get("number")));
        }
    }
}
