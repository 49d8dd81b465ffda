package kd.bos.workflow.taskcenter.plugin.entity;

public class YzjParam {
    public <R>R setBillId(String p0) {
        return null;
    }
}
