package kd.bos.workflow.aimodeling.model;

public class AIConditionalEntry {
    public <R>R setLeftBracket(String p0) {
        return null;
    }
    public <R>R setLogic(String p0) {
        return null;
    }
    public <R>R setOperation(String p0) {
        return null;
    }
    public <R>R setParamNumber(String p0) {
        return null;
    }
    public <R>R setRightBracket(String p0) {
        return null;
    }
    public <R>R setValue(String p0) {
        return null;
    }
    public <R>R setValueType(String p0) {
        return null;
    }
}
