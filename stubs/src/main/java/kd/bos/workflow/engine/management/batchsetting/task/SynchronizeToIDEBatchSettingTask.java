// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * The sync-to-designer job: each stored process definition (wf_processdefinition row, by id in "processDefinition")
 * gives its model JSON (modeljson) to the design model of the same key (wf_model row): the model's resource
 * (the wf_resource row its bpmnxmlid names) gets it as data. Reports {"success": true}, or false with errormsg
 * when a definition has no design model.
 */
public class SynchronizeToIDEBatchSettingTask extends kd.bos.schedule.executor.AbstractTask {
    @Override
    public void execute(kd.bos.context.RequestContext p0, Map<String, Object> p1) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        for (Object id : (List<?>) p1.get("processDefinition")) {
            DynamicObject definition = MemoryStore.findById("wf_processdefinition", Long.valueOf(String.valueOf(id)));
            List<DynamicObject> models = definition == null ? List.of()
                : MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", definition.getString("key"))});
            DynamicObject resource = models.isEmpty() || models.get(0).get("bpmnxmlid") == null ? null
                : MemoryStore.findById("wf_resource", models.get(0).get("bpmnxmlid"));
            if (resource == null) {
                result.put("success", Boolean.FALSE);
                result.put("errormsg", "process definition " + id + " has no design model");
                continue;
            }
            resource.set("data", definition.getString("modeljson"));
            MemoryStore.save("wf_resource", resource);
        }
        feedbackCustomdata(result);
    }
}
