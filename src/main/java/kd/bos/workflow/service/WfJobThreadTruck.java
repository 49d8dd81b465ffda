package kd.bos.workflow.service;

public class WfJobThreadTruck {
    public static <R>R put(String p0, Boolean p1) {
        return null;
    }
    public static <R>R remove(String p0) {
        return null;
    }
}
