// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

/** Base data a process file refers to: process base data (entity number -> infos) and other base data. */
public class ReferenceData {
    private java.util.Map<String, java.util.List<BaseDataInfo>> referencedProcBaseDatas = new java.util.HashMap<>();
    private java.util.Map<String, java.util.List<? extends AbstractBaseDataInfo>> referencedAllNonProcBaseDatas = new java.util.HashMap<>();
    public java.util.Map<String, java.util.List<? extends AbstractBaseDataInfo>> getReferencedAllNonProcBaseDatas() {
        return referencedAllNonProcBaseDatas;
    }
    public java.util.Map<String, java.util.List<BaseDataInfo>> getReferencedProcBaseDatas() {
        return referencedProcBaseDatas;
    }
    public void setReferencedProcBaseDatas(java.util.Map<String, java.util.List<BaseDataInfo>> datas) {
        this.referencedProcBaseDatas = datas;
    }
}
