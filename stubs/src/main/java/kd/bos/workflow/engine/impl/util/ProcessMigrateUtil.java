// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.engine.impexp.model.BaseDataInfo;
import kd.bos.workflow.engine.pojo.ProcBaseDataReferInfo;

public class ProcessMigrateUtil {
    public static <R>R collectAbnormalNonProcBaseData(kd.bos.workflow.engine.impexp.model.ImportFileInfo p0, String p1, java.util.List<kd.bos.workflow.engine.impexp.model.AbstractBaseDataInfo> p2, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p3, kd.bos.workflow.engine.impexp.model.AbnormalBaseData p4, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p5, java.util.Map<String,java.util.Map<String,kd.bos.workflow.engine.impexp.model.BaseDataInfo>> p6, boolean p7, long p8) {
        return (R) new ArrayList<>();
    }
    /** Each referenced record looked up by number in the stored entity: missing ones, or ones stored under another id, become rows. */
    @SuppressWarnings("unchecked")
    public static <R>R collectAbnormalProcBaseData(kd.bos.workflow.engine.impexp.model.ImportFileInfo p0, String p1, java.util.List<kd.bos.workflow.engine.impexp.model.BaseDataInfo> p2, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p3, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p4, java.util.Map<String,java.util.Map<String,kd.bos.workflow.engine.impexp.model.BaseDataInfo>> p5, boolean p6, long p7) {
        List<ProcBaseDataReferInfo> infos = new ArrayList<>();
        for (BaseDataInfo data : p2) {
            List<DynamicObject> rows = MemoryStore.find(p1, new QFilter[] {new QFilter("number", "=", data.getNumber())});
            Long tarId = rows.isEmpty() ? null : rows.get(0).getLong("id");
            if (tarId != null && tarId.equals(data.getId())) {
                continue;
            }
            ProcBaseDataReferInfo info = new ProcBaseDataReferInfo();
            info.setEntityName(p1);
            info.setNumber(data.getNumber());
            info.setName(data.getName());
            info.setOrgId(data.getId());
            info.setTarId(tarId);
            info.setTarNumber(tarId == null ? null : data.getNumber());
            info.setProcNumber(p0.getProcNumber());
            info.setProcName(p0.getProcName());
            info.setErrorInfo(tarId == null ? "not exist" : "id inconsistent");
            if (tarId == null) {
                p5.computeIfAbsent(p1, k -> new java.util.HashMap<>()).put(data.getNumber(), data);
            }
            infos.add(info);
        }
        return (R) infos;
    }
}
