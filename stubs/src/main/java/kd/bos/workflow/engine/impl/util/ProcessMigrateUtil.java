// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ProcessMigrateUtil {
    public static <R>R collectAbnormalNonProcBaseData(kd.bos.workflow.engine.impexp.model.ImportFileInfo p0, String p1, java.util.List<kd.bos.workflow.engine.impexp.model.AbstractBaseDataInfo> p2, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p3, kd.bos.workflow.engine.impexp.model.AbnormalBaseData p4, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p5, java.util.Map<String,java.util.Map<String,kd.bos.workflow.engine.impexp.model.BaseDataInfo>> p6, boolean p7, long p8) {
        return null;
    }
    public static <R>R collectAbnormalProcBaseData(kd.bos.workflow.engine.impexp.model.ImportFileInfo p0, String p1, java.util.List<kd.bos.workflow.engine.impexp.model.BaseDataInfo> p2, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p3, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p4, java.util.Map<String,java.util.Map<String,kd.bos.workflow.engine.impexp.model.BaseDataInfo>> p5, boolean p6, long p7) {
        return null;
    }
}
