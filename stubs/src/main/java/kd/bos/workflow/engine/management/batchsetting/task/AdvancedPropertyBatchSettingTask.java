// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting.task;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;

/**
 * The advanced (shared) property batch job: for each process info row of the classified map (wf_processinfo by id) the model
 * JSON of its process definition (procdefid) gets the properties: on the nodes of the job's stencil type, or on the process
 * itself for "Diagram"; reports {"success": true} and releases the batch-setting lock when it ends.
 */
public class AdvancedPropertyBatchSettingTask extends kd.bos.schedule.executor.AbstractTask {
    @Override
    public void execute(kd.bos.context.RequestContext p0, Map<String, Object> p1) {
        try {
            JSONArray properties = JSON.parseArray(String.valueOf(p1.get("properties")));
            String stencilType = (String) p1.get("stencilType");
            for (Object infoId : ((Map<?, ?>) p1.get("classifiedMap")).keySet()) {
                DynamicObject info = MemoryStore.findById("wf_processinfo", infoId);
                DynamicObject definition = info == null ? null : MemoryStore.findById("wf_processdefinition", info.get("procdefid"));
                if (definition == null || definition.getString("modeljson") == null) {
                    continue;
                }
                JSONObject model = JSON.parseObject(definition.getString("modeljson"));
                JSONArray shapes = model.getJSONArray("childShapes");
                for (int i = 0; shapes != null && i < shapes.size(); i++) {
                    if (shapes.getJSONObject(i).getJSONObject("stencil").getString("id").equals(stencilType)) {
                        set(shapes.getJSONObject(i), properties);
                    }
                }
                if ("Diagram".equals(stencilType)) {
                    set(model, properties);
                }
                definition.set("modeljson", model.toJSONString());
                MemoryStore.save("wf_processdefinition", definition);
            }
            Map<String, Object> result = new java.util.HashMap<>();
            result.put("success", Boolean.TRUE);
            feedbackCustomdata(result);
        } finally {
            kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil.releaseBatchSettingMutexLock("batch_setting_properties");
        }
    }

    private static void set(JSONObject shape, JSONArray properties) {
        for (int j = 0; j < properties.size(); j++) {
            JSONObject property = properties.getJSONObject(j);
            if (property.containsKey("value")) {
                shape.getJSONObject("properties").put(property.getString("property"), property.get("value"));
            }
        }
    }
}
