package kd.bos.workflow.design.plugin.model;

public class ParticipantEntryInfo {
    public ParticipantEntryInfo() {
    }
    public ParticipantEntryInfo(String p0, String p1, String p2, String p3) {
    }
    public ParticipantEntryInfo(String p0, String p1, String p2, String p3, Object p4) {
    }
    public ParticipantEntryInfo(String p0, String p1, String p2, String p3, java.util.Map<String,Object> p4) {
    }
    public ParticipantEntryInfo(String p0, String p1, String p2, String p3, java.util.Map<String,Object> p4, String p5) {
    }
    public <R>R getEntryId() {
        return null;
    }
    public <R>R getPictureId() {
        return null;
    }
    public <R>R getPrefixId() {
        return null;
    }
    public <R>R getRequired() {
        return null;
    }
    public <R>R getRowData() {
        return null;
    }
    public int getRowIndex() {
        return 0;
    }
    public <R>R getValueId() {
        return null;
    }
    public <R>R setEntryId(String p0) {
        return null;
    }
    public <R>R setPictureId(String p0) {
        return null;
    }
    public <R>R setPrefixId(String p0) {
        return null;
    }
    public <R>R setRowData(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setRowIndex(int p0) {
        return null;
    }
    public <R>R setValueId(String p0) {
        return null;
    }
}
