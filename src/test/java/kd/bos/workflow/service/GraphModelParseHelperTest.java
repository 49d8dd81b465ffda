package kd.bos.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.stub.store.MemoryStore;

/** The SDK helper reads the default scheme's model of a process definition; a definition without schemes is refused. */
class GraphModelParseHelperTest {

    @Test
    void parsesDefaultSchemeModel() {
        MemoryStore.table("wf_processdynamicconfig").clear();
        KDException none = assertThrows(KDException.class, () -> GraphModelParseHelper.createInstanceByProcDefId(62L));
        assertTrue(none.getMessage().contains("流程定义ID为：62的流程没有默认方案"), none.getMessage());

        DynamicObject scheme = MemoryStore.newRow("wf_processdynamicconfig");
        scheme.set("id", 72L);
        scheme.set("processdefinitionid", 62L);
        scheme.set("model", "{\"resourceId\":\"root\",\"properties\":{\"entraBill\":\"er_dailyreimbursebill\"},\"childShapes\":["
            + "{\"resourceId\":\"flow1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"properties\":{\"conditionalRule\":{\"entryentity\":[]}}}]}");
        MemoryStore.save("wf_processdynamicconfig", scheme);
        GraphModelParseHelper helper = GraphModelParseHelper.createInstanceByProcDefId(62L);
        Map<String, Object> conditions = helper.parseSequenceCondition(Arrays.asList("flow1", "flowX"));
        assertEquals(2, conditions.size());
        assertTrue(conditions.containsKey("flow1") && conditions.get("flow1") == null, conditions.toString());
        assertTrue(helper.parseStarupCondition().isEmpty());
    }
}
