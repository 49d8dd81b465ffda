// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class BeforeF7ViewDetailEvent {
    /**
     * In this stub the id is always null and setCancel ignores its argument, while on the platform
     * the event carries the id of the record to be viewed and setCancel(true) stops the detail
     * page from opening.
     */
    public Object getPkId() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
}
