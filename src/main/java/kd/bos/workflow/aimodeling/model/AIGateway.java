package kd.bos.workflow.aimodeling.model;

public class AIGateway {
}
