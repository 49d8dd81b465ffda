// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.db;

public class EntityQueryBuilder {
    public <R>R addFilter(String p0, String p1) {
        return null;
    }
}
