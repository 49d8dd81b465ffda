// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting.task;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * The advanced (shared) property batch job: for each process info row of the classified map (wf_processinfo by id) the model
 * JSON of its process definition (procdefid) and of the definition's configuration schemes (wf_processdynamicconfig rows,
 * which the advanced page shows) gets the properties, each in its group's object as the designer files it: on the nodes of
 * the job's stencil type, or on the process itself for "Diagram"; reports {"success": true} and releases the batch-setting
 * lock when it ends.
 */
public class AdvancedPropertyBatchSettingTask extends kd.bos.schedule.executor.AbstractTask {
    @Override
    public void execute(kd.bos.context.RequestContext p0, Map<String, Object> p1) {
        try {
            JSONArray properties = JSON.parseArray(String.valueOf(p1.get("properties")));
            String stencilType = (String) p1.get("stencilType");
            for (Object infoId : ((Map<?, ?>) p1.get("classifiedMap")).keySet()) {
                DynamicObject info = MemoryStore.findById("wf_processinfo", infoId);
                updateModels(info, model -> {
                    JSONArray shapes = model.getJSONArray("childShapes");
                    for (int i = 0; shapes != null && i < shapes.size(); i++) {
                        if (shapes.getJSONObject(i).getJSONObject("stencil").getString("id").equals(stencilType)) {
                            set(shapes.getJSONObject(i), properties);
                        }
                    }
                    if ("Diagram".equals(stencilType)) {
                        set(model, properties);
                    }
                });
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
                put(shape, property);
            }
        }
    }

    /**
     * Hands the model JSON of the process info's definition (procdefid) and of each of the definition's schemes to the
     * change, and stores the changed models back.
     */
    static void updateModels(DynamicObject info, java.util.function.Consumer<JSONObject> change) {
        if (info == null || info.get("procdefid") == null) {
            return;
        }
        java.util.List<DynamicObject> definitions = MemoryStore.find("wf_processdefinition", new QFilter[] {new QFilter("id", "=", info.get("procdefid"))});
        java.util.List<DynamicObject> schemes = MemoryStore.find("wf_processdynamicconfig",
            new QFilter[] {new QFilter("processdefinitionid", "=", info.get("procdefid"))});
        for (java.util.List<DynamicObject> rows : java.util.List.of(definitions, schemes)) {
            for (DynamicObject row : rows) {
                if (row.get("modeljson") == null) {
                    continue;
                }
                JSONObject model = JSON.parseObject(row.get("modeljson").toString());
                change.accept(model);
                row.set("modeljson", model.toJSONString());
                MemoryStore.save(rows == definitions ? "wf_processdefinition" : "wf_processdynamicconfig", row);
            }
        }
    }

    /** Puts the property's value on the shape: in its group's object (made when missing) where it names one other than "base". */
    static void put(JSONObject shape, JSONObject property) {
        JSONObject target = shape.getJSONObject("properties");
        String group = property.getString("group");
        if (group != null && !group.isEmpty() && !"base".equals(group)) {
            if (target.getJSONObject(group) == null) {
                target.put(group, new JSONObject());
            }
            target = target.getJSONObject(group);
        }
        target.put(property.getString("property"), property.get("value"));
    }
}
