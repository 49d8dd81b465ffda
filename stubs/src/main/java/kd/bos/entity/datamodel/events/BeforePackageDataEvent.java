// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class BeforePackageDataEvent {
    /** The rows of the list page about to be packaged (the console list sets them). */
    private kd.bos.dataentity.entity.DynamicObjectCollection pageData;
    @SuppressWarnings("unchecked")
    public <R>R getPageData() {
        return (R) pageData;
    }
}
