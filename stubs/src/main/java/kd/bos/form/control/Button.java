// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Button extends kd.bos.form.control.Control {
    /**
     * The listener is dropped here; the platform registers it for clicks.
     */
    public <R>R addClickListener(Object p0) {
        return null;
    }
    public <R>R addItemClickListener(Object p0) {
        return null;
    }
    public String getKey() {
        return super.getKey();
    }
    /** The operation the button is bound to in the form's metadata (its "controlprops"), or null. */
    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }
}
