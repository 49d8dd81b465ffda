package kd.bos.workflow.aimodeling.llm.client;

public class GLMClient {
    public GLMClient() {
    }
    public GLMClient(kd.bos.workflow.aimodeling.config.LLMConfig p0) {
    }
    public <R>R init() {
        return null;
    }
}
