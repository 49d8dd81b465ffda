// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicPropertyCollection extends kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection {
    private static final long serialVersionUID = 1L;
}
