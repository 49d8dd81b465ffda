// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

/** A compare type a condition control offers: kept as set, read by the control's client (its getters) and the plugins. */
public class CompareTypeDto {
    private Object id;
    private Object name;
    private boolean needInput;
    private Object inputCtlType;
    private boolean multi;
    private boolean between;
    private boolean fieldCompare;
    private boolean visible = true;
    private Object groupId;
    private Object value;

    public CompareTypeDto() {
    }
    /**
     * Its id, name, whether a value is entered (not for empty / not empty), the input control of the value (p5, e.g. an
     * org or workflow role picker) and whether several values are picked (p7, the set compares); the callers give the
     * other arguments empty.
     */
    public CompareTypeDto(String p0, kd.bos.dataentity.entity.LocaleString p1, boolean p2, String p3, int p4, int p5, boolean p6, boolean p7, boolean p8, boolean p9) {
        this.id = p0;
        this.name = p1;
        this.needInput = p2;
        this.inputCtlType = p5;
        this.multi = p7;
    }
    @SuppressWarnings("unchecked")
    public <R>R getId() {
        return (R) id;
    }
    public Object getName() {
        return name;
    }
    public boolean isNeedInput() {
        return needInput;
    }
    public Object getInputCtlType() {
        return inputCtlType;
    }
    public boolean isMulti() {
        return multi;
    }
    public boolean isBetween() {
        return between;
    }
    public boolean isFieldCompare() {
        return fieldCompare;
    }
    public boolean isVisible() {
        return visible;
    }
    public Object getGroupId() {
        return groupId;
    }
    public Object getValue() {
        return value;
    }
    public <R>R setBetween(boolean p0) {
        this.between = p0;
        return null;
    }
    public <R>R setFieldCompare(boolean p0) {
        this.fieldCompare = p0;
        return null;
    }
    public <R>R setGroupId(Object p0) {
        this.groupId = p0;
        return null;
    }
    public <R>R setId(Object p0) {
        this.id = p0;
        return null;
    }
    public <R>R setInputCtlType(Object p0) {
        this.inputCtlType = p0;
        return null;
    }
    public <R>R setMulti(boolean p0) {
        this.multi = p0;
        return null;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public <R>R setNeedInput(boolean p0) {
        this.needInput = p0;
        return null;
    }
    public <R>R setValue(Object p0) {
        this.value = p0;
        return null;
    }
    public <R>R setVisible(boolean p0) {
        this.visible = p0;
        return null;
    }
}
