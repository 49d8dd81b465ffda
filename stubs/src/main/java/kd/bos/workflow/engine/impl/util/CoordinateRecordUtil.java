// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class CoordinateRecordUtil {
    public static <R>R coordinateRecoredIsExist(Object p0) {
        return null;
    }
    public static <R>R getCoordinateRecordsTagTransfer(String p0, boolean p1) {
        return null;
    }
    public static <R>R getIsContainCoordinateRecored(java.util.List<Long> p0) {
        return null;
    }
    public static <R>R getIsExistUndoCoordinateRecord(Object p0) {
        return null;
    }
    public static <R>R getParticipantsByTaskId(Long p0) {
        return null;
    }
    public static <R>R getPreviewUrl(String p0, String p1, Integer p2) {
        return null;
    }
    public static boolean isCanShowAutoCoordinateRecored(String p0) {
        return false;
    }
    public static boolean isImage(String p0) {
        return false;
    }
    public static boolean isShowCoordinate(Long p0, Long p1) {
        return false;
    }
    public static <R>R queryCoordinateTaskIds(java.util.List<Long> p0) {
        return null;
    }
    public static <R>R removeUrlVersion(String p0) {
        return null;
    }
    public static boolean isParticipant(Long p0, String p1, String[] p2, String p3) {
        return false;
    }
}
