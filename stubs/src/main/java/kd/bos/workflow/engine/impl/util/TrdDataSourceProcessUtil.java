// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class TrdDataSourceProcessUtil {
    public static java.util.List<String> viewFlowChatParamWhiteList = new java.util.ArrayList<>();
    public static <R>R getTrdDataSourceProcessInfo(Long p0, String p1) {
        return null;
    }
    public static <R>R getTrdDataSourceProcessInfoByCallExecutionId(long p0, String p1) {
        return null;
    }
    public static <R>R getTrdDataSourceProcessInfoBySuperProcInstId(Long p0, String p1) {
        return null;
    }
    public static <R>R getTrdDataSourcesProcessInfo(Long p0, String p1) {
        return null;
    }
    public static boolean loadTrdDataParentProcess(kd.bos.form.IFormView p0, java.util.Map<String,Object> p1, Object p2, String p3) {
        return false;
    }
    /** No third-party data source serves the record: false. */
    @SuppressWarnings("unchecked")
    public static <R>R openParentRecordTrdDataSource(String p0, kd.bos.form.IFormView p1, java.util.Map<String,Object> p2) {
        return (R) Boolean.FALSE;
    }
    /** No third-party data source serves the record: false. */
    @SuppressWarnings("unchecked")
    public static <R>R openSubRecordTrdDataSource(String p0, String p1, kd.bos.form.IFormView p2, java.util.Map<String,Object> p3) {
        return (R) Boolean.FALSE;
    }
}
