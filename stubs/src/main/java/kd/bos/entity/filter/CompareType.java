// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class CompareType {
    public <R>R getGroupId() {
        return null;
    }
    /**
     * Getters give fixed null or false, unlike the platform's compare type.
     */
    public String getId() {
        return null;
    }
    public <R>R getInputCtlType() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
    public boolean isBetween() {
        return false;
    }
    public boolean isFieldCompare() {
        return false;
    }
    public boolean isMulti() {
        return false;
    }
    public boolean isNeedInput() {
        return false;
    }
    public boolean isNumber() {
        return false;
    }
    public boolean isVisible() {
        return false;
    }
}
