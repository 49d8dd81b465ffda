// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

/** Fired before a button's click; a listener may cancel it or hand parameters on to the click. */
public class BeforeClickEvent extends java.util.EventObject {
    private static final long serialVersionUID = 1L;
    // Stand-in state: set by the host when it fires the event.
    private Object source;
    private boolean cancel;
    private java.util.Map<String, Object> paramsMap;
    public BeforeClickEvent() {
        super("host");
    }
    public BeforeClickEvent(Object source) {
        super(source);
        this.source = source;
    }
    @Override
    public Object getSource() {
        return source;
    }
    public java.util.Map<String, Object> getParamsMap() {
        return paramsMap;
    }
    public boolean isCancel() {
        return cancel;
    }
    public void setCancel(boolean p0) {
        this.cancel = p0;
    }
    public void setParamsMap(java.util.Map<String,Object> p0) {
        this.paramsMap = p0;
    }
}
