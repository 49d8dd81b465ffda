// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list;

public class QueryResult {
    public <R>R setCollection(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        return null;
    }
    public <R>R setDataCount(int p0) {
        return null;
    }
}
