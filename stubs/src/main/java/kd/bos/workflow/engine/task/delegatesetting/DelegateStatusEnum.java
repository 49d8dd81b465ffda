// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.delegatesetting;

public enum DelegateStatusEnum {
    DISABLE("0"), ENABLE("1");

    private final String number;

    DelegateStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
