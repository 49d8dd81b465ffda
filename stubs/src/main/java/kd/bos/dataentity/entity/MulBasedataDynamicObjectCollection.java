// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends kd.bos.dataentity.entity.DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
