/*
 * Mutable holder pairing a decision option with two operation strings, one for the operation and
 * one for its recall; all three start null and are only set through the setters.
 */
package kd.bos.workflow.design.plugin;

import kd.bos.workflow.bpmn.model.DecisionOption;

/**
 * 向导节点配置：决策项及其外部接口操作
 */
public class NodeConfig {

	private DecisionOption decisionOption;

	private String operation;

	private String recallOperation;

	public DecisionOption getDecisionOption() {
		return decisionOption;
	}

	public void setDecisionOption(DecisionOption decisionOption) {
		this.decisionOption = decisionOption;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getRecallOperation() {
		return recallOperation;
	}

	public void setRecallOperation(String recallOperation) {
		this.recallOperation = recallOperation;
	}

}
