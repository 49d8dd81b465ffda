// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The save operation (the console creates it for the operation key "save"). */
public class Save extends kd.bos.form.operate.FormOperate {
    /**
     * A process template saved without a graph gets one, as the engine's save of a template does: a wf_resource row
     * (its resourceid) with the plainest graph, the template's process alone, which its designer then loads.
     */
    @Override
    public void run(kd.bos.form.IFormView view) {
        kd.bos.dataentity.entity.DynamicObject data = view.getModel().getDataEntity();
        if ("wf_proctemplate".equals(data.getDataEntityType().getName()) && data.get("resourceid") == null) {
            java.util.Map<String, Object> process = new java.util.HashMap<>();
            process.put("type", "Process");
            process.put("number", data.get("number"));
            process.put("name", data.get("name"));
            data.set("resourceid", kd.bos.workflow.engine.RepositoryService.newResource(java.util.List.of(process)));
        }
    }
}
