// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.dynprocess;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class DynProcessProcessorHelper {
    /**
     * The task's add-sign of the type p1 as TaskService.addSign stored it on the wf_task row, or null: its nodes (one a user
     * when one by one, else one for all) as a process model JSON per language, each node marked addSign with its users
     * (a node without a stored name has the configured add-sign name).
     */
    @SuppressWarnings("unchecked")
    public static java.util.List<kd.bos.workflow.engine.impl.persistence.IDynamicResourceItem> getDynamicResourceItem(Long p0, String p1) {
        DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        if (task == null || p1 == null || !p1.equals(task.get("addsigntype"))) {
            return null;
        }
        java.util.List<Long> users = (java.util.List<Long>) task.get("addsignuserids");
        java.util.List<LocaleString> names = (java.util.List<LocaleString>) task.get("addsignnodenames");
        boolean seq = "seq".equals(task.get("addsigndealtype"));
        LocaleString content = new LocaleString();
        for (kd.bos.lang.Lang lang : kd.bos.lang.Lang.values()) {
            JSONArray shapes = new JSONArray();
            for (int i = 0; i < (seq ? users.size() : 1); i++) {
                JSONArray participants = new JSONArray();
                for (Long user : seq ? users.subList(i, i + 1) : users) {
                    participants.add(new JSONObject().fluentPut("type", "person").fluentPut("value", String.valueOf(user)));
                }
                LocaleString name = names != null && i < names.size() ? names.get(i)
                    : kd.bos.workflow.engine.WfConfigurationUtil.<LocaleString>getAddSignNameLocaleString();
                JSONObject props = new JSONObject().fluentPut("name", name.get(lang.name()) != null ? name.get(lang.name()) : name.getLocaleValue())
                    .fluentPut("addSign", true).fluentPut("countersigned", Boolean.TRUE.equals(task.get("addsignallow")))
                    .fluentPut("addSignMsg", task.get("addsignmsg")).fluentPut("participant", new JSONObject().fluentPut("participant", participants))
                    .fluentPut("dountersign", new JSONObject().fluentPut("businessModel", task.get("addsignyzjtype")));
                shapes.add(new JSONObject().fluentPut("resourceId", "AddSign" + (i + 1)).fluentPut("properties", props)
                    .fluentPut("stencil", new JSONObject().fluentPut("id", "yzj".equals(task.get("addsigndealtype")) ? "YunzhijiaTask" : "AuditTask")));
            }
            content.setItem(lang.name(), new JSONObject().fluentPut("properties", new JSONObject()).fluentPut("childShapes", shapes).toJSONString());
        }
        kd.bos.workflow.engine.impl.persistence.IDynamicResourceItem item = new kd.bos.workflow.engine.impl.persistence.IDynamicResourceItem();
        item.type = p1;
        item.content = content;
        return java.util.Collections.singletonList(item);
    }
}
