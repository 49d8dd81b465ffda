// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The save operation (the console creates it for the operation key "save"). */
public class Save extends kd.bos.form.operate.FormOperate {
    /**
     * A process template saved without a graph gets one, as the engine's save of a template does: a wf_resource row
     * (its resourceid) with a copy of the graph of the model the operation's option names (modelId: save as template
     * from a model), else the plainest graph, the template's process alone with its bill, org and process type, which
     * its designer then loads.
     */
    @Override
    public void run(kd.bos.form.IFormView view) {
        // Only a process template without a graph is touched here: the method stores nothing else,
        // while the platform's save operation writes the form's data to the database.
        kd.bos.dataentity.entity.DynamicObject data = view.getModel().getDataEntity();
        if ("wf_proctemplate".equals(data.getDataEntityType().getName()) && data.get("resourceid") == null) {
            String modelId = getOption().getVariableValue("modelId", null);
            kd.bos.dataentity.entity.DynamicObject model = modelId == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_model", Long.valueOf(modelId));
            kd.bos.dataentity.entity.DynamicObject graph = model == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_resource", model.get("bpmnxmlid"));
            if (graph != null) {
                kd.bos.dataentity.entity.DynamicObject resource = kd.bos.stub.store.MemoryStore.newRow("wf_resource");
                resource.set("data", graph.get("data"));
                data.set("resourceid", kd.bos.stub.store.MemoryStore.save("wf_resource", resource).getPkValue());
                return;
            }
            java.util.Map<String, Object> process = new java.util.HashMap<>();
            process.put("type", "Process");
            process.put("number", data.get("number"));
            process.put("name", data.get("name"));
            process.put("processType", data.get("processtype"));
            Object entity = data.get("entity");
            if (entity instanceof kd.bos.dataentity.entity.DynamicObject) {
                process.put("entraBill", ((kd.bos.dataentity.entity.DynamicObject) entity).get("number"));
                process.put("entraBillId", ((kd.bos.dataentity.entity.DynamicObject) entity).getPkValue());
                process.put("entraBillName", ((kd.bos.dataentity.entity.DynamicObject) entity).get("name"));
            }
            Object org = data.get("org");
            process.put("orgUnitId", org instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) org).getPkValue() : org);
            data.set("resourceid", kd.bos.workflow.engine.RepositoryService.newResource(java.util.List.of(process)));
        }
    }
}
