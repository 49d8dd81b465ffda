// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterBuilder {
    public FilterBuilder() {
    }
    public FilterBuilder(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0, kd.bos.entity.filter.FilterCondition p1) {
    }
    /**
     * Always null; the platform builds the filter.
     */
    public <R>R buildFilter(boolean p0) {
        return null;
    }
}
