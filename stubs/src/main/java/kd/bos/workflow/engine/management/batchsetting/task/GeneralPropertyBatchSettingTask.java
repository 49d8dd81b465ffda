// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting.task;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;

/**
 * The general property batch job: for each process info row (wf_processinfo, by id) the model JSON of its process definition
 * (procdefid) and of the definition's configuration schemes: the nodes whose stencil is among a property's stencil types get
 * the property's value, in its group's object as the designer files it; reports {"success": true} and releases the
 * batch-setting lock when it ends.
 */
public class GeneralPropertyBatchSettingTask extends kd.bos.schedule.executor.AbstractTask {
    @Override
    public void execute(kd.bos.context.RequestContext p0, Map<String, Object> p1) {
        try {
            setProperties(p1);
        } finally {
            // The job holds the batch-setting lock its page took until it ends.
            kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil.releaseBatchSettingMutexLock("batch_setting_properties");
        }
    }

    private void setProperties(Map<String, Object> p1) {
        JSONArray properties = JSON.parseArray(String.valueOf(p1.get("properties")));
        for (Object id : (List<?>) p1.get("ids")) {
            AdvancedPropertyBatchSettingTask.updateModels(MemoryStore.findById("wf_processinfo", Long.valueOf(String.valueOf(id))), model -> {
                JSONArray shapes = model.getJSONArray("childShapes");
                for (int i = 0; shapes != null && i < shapes.size(); i++) {
                    JSONObject shape = shapes.getJSONObject(i);
                    for (int j = 0; j < properties.size(); j++) {
                        JSONObject property = properties.getJSONObject(j);
                        JSONArray types = property.getJSONArray("stencilTypes");
                        if (types != null && types.contains(shape.getJSONObject("stencil").getString("id"))) {
                            AdvancedPropertyBatchSettingTask.put(shape, property);
                        }
                    }
                }
            });
        }
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("success", Boolean.TRUE);
        feedbackCustomdata(result);
    }
}
