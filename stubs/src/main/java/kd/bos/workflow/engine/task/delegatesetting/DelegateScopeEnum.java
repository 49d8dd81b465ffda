// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.delegatesetting;

public enum DelegateScopeEnum {
    PROCESS("1"), ENTRABILL("2"), ALLTASK("3");
    private final String number;
    DelegateScopeEnum(String p0) {
        this.number = p0;
    }
    public String getNumber() {
        return number;
    }
    public static DelegateScopeEnum getDelegateScope(String p0) {
        for (DelegateScopeEnum e : values()) {
            if (e.number.equals(p0)) {
                return e;
            }
        }
        return null;
    }
}
