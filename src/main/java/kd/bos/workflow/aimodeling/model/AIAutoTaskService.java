package kd.bos.workflow.aimodeling.model;

public class AIAutoTaskService {
    public <R>R setInterfaces(java.util.List<String> p0) {
        return null;
    }
}
