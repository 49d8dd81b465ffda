/*
 * One row of a condition rule, held entirely as strings: a parameter number, a logic string, an
 * operation, a value with its value type, and left and right bracket text. Rows sit in order
 * inside AIConditionalRule.entries. Nothing here parses, checks or evaluates them, so any
 * combination of strings, including nulls, is accepted.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 条件规则中的一行条件
 */
public class AIConditionalEntry implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String paramNumber;

    /**
     * Held as text rather than an enum, so this class accepts any value. Nothing here limits it to
     * a known set.
     */
    private String logic;

    private String operation;

    /**
     * Always a String, whatever kind of value it holds. Its type is kept beside it in valueType
     * rather than encoded in the value itself.
     */
    private String value;

    private String valueType;

    /**
     * Both bracket fields are plain strings, not counts or booleans. Nothing here checks that
     * brackets balance across the rows of a rule.
     */
    private String leftBracket;

    private String rightBracket;

    /**
     * @return the paramNumber
     */
    public String getParamNumber() {
        return this.paramNumber;
    }

    /**
     * @param paramNumber the paramNumber to set
     */
    public void setParamNumber(String paramNumber) {
        this.paramNumber = paramNumber;
    }

    /**
     * @return the logic
     */
    public String getLogic() {
        return this.logic;
    }

    /**
     * @param logic the logic to set
     */
    public void setLogic(String logic) {
        this.logic = logic;
    }

    /**
     * @return the operation
     */
    public String getOperation() {
        return this.operation;
    }

    /**
     * @param operation the operation to set
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the valueType
     */
    public String getValueType() {
        return this.valueType;
    }

    /**
     * @param valueType the valueType to set
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * @return the leftBracket
     */
    public String getLeftBracket() {
        return this.leftBracket;
    }

    /**
     * @param leftBracket the leftBracket to set
     */
    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    /**
     * @return the rightBracket
     */
    public String getRightBracket() {
        return this.rightBracket;
    }

    /**
     * @param rightBracket the rightBracket to set
     */
    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

}
