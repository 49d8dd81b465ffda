// Stand-in for the host platform: the deployment dialog (wf_modeldeploymentconfirm) the designer and the model list open.
package kd.bos.stub.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * The plainest deployment dialog: OK deploys the model its "message" names as a new wf_processdefinition row (key, name,
 * bill, org, type, the next version of the key, the model's graph as its model; the newest of its key) and hands the
 * opener the result: a list "ok", the designer the map modelPublishCallBack reads (status S, deploymentId).
 */
public class ModelDeploymentConfirmPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void click(EventObject evt) {
        if (!"btnok".equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        Map<String, Object> message = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("message");
        DynamicObject model = MemoryStore.findById("wf_model", message.get("id"));
        String key = model.getString("key");
        QFilter[] ofKey = {new QFilter("key", "=", key)};
        int version = 1;
        for (DynamicObject older : MemoryStore.find("wf_processdefinition", ofKey)) {
            String olderVersion = older.getString("version");
            if (olderVersion != null && olderVersion.matches("\\d+")) {
                version = Math.max(version, Integer.parseInt(olderVersion) + 1);
            }
            older.set("versionstate", null);
        }
        DynamicObject resource = MemoryStore.findById("wf_resource", model.get("bpmnxmlid"));
        String graph = resource == null ? null : resource.getString("data");
        Map<String, Object> process = graph == null ? new HashMap<>() : com.alibaba.fastjson.JSON.parseObject(graph).getJSONObject("properties");
        DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
        definition.set("key", key);
        definition.set("name", model.get("name"));
        definition.set("entrabill", model.get("entitynumber"));
        definition.set("entrabillid", process.get("entraBillId"));
        definition.set("entrabillname", process.get("entraBillName"));
        definition.set("orgunitid", model.get("orgunitid"));
        definition.set("type", model.get("type"));
        definition.set("categoryid", model.get("category"));
        definition.set("version", String.valueOf(version));
        definition.set("versionstate", "newest");
        definition.set("modeljson", graph);
        // The deployed graph is a resource of its own (resourceid), as a later import's diff reads it.
        DynamicObject deployed = MemoryStore.newRow("wf_resource");
        deployed.set("data", graph);
        definition.set("resourceid", MemoryStore.save("wf_resource", deployed).getPkValue());
        definition.set("modelid", model.getPkValue());
        long deploymentId = MemoryStore.newId();
        definition.set("deploymentid", deploymentId);
        MemoryStore.save("wf_processdefinition", definition);
        model.set("version", String.valueOf(version));
        model.set("deploymentid", deploymentId);
        Map<String, Object> result = new HashMap<>();
        result.put("status", "S");
        result.put("deploymentId", deploymentId);
        getView().returnDataToParent(getView().getParentView().getFormShowParameter() instanceof kd.bos.list.ListShowParameter ? "ok" : result);
        getView().close();
    }
}
