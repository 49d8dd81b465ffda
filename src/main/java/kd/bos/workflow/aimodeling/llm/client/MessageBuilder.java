package kd.bos.workflow.aimodeling.llm.client;

public class MessageBuilder {
}
