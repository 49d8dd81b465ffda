/*
 * Adds a fixed 'bpmn' category to AbstractFunction; subclasses still implement its abstract
 * members.
 */
package kd.bos.workflow.aimodeling.function;

/**
 * BPMN函数基类
 *
 *
 */
public abstract class BpmnFunction extends AbstractFunction {

    public String getCategory() {
        return "bpmn";
    }
}
