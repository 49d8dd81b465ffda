// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list.column;

public class ColumnDesc {
    /**
     * Always null, unlike the platform's column key.
     */
    public String getKey() {
        return null;
    }
    public <R>R getSrcFieldProp() {
        return null;
    }
}
