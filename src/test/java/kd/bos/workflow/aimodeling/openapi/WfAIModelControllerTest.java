package kd.bos.workflow.aimodeling.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

class WfAIModelControllerTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
    }

    @Test
    void createWorkflowSavesModelAndReturnsId() {
        ServiceFactory.register(WorkflowService.class, new WorkflowService());
        Map<String, Object> body = JSON.parseObject("{\"basicInfo\":{\"processName\":\"Expense\",\"processCode\":\"Proc_exp\","
                + "\"entraBill\":\"er_expense\",\"entraBillId\":\"1001\",\"orgUnitId\":\"100000\"},"
                + "\"nodes\":[{\"id\":\"n1\",\"type\":\"AuditTask\",\"name\":\"Manager\"},{\"id\":\"n2\",\"name\":\"Finance\"}]}");

        CustomApiResult<Map<String, Object>> result = new WfAIModelController().createWorkflow(body);

        assertTrue(result.isStatus(), result.getMessage());
        String modelId = (String) result.getData().get("modelId");
        assertNotNull(modelId);
        DynamicObject saved = MemoryStore.findById("wf_model", Long.valueOf(modelId));
        assertEquals("Expense", saved.getString("name"));
        assertEquals("Proc_exp", saved.getString("key"));

        CustomApiResult<Map<String, Object>> missing = new WfAIModelController()
                .createWorkflow(JSON.parseObject("{\"nodes\":[]}"));
        assertFalse(missing.isStatus());
        assertEquals("39301", missing.getErrorCode());
    }
}
