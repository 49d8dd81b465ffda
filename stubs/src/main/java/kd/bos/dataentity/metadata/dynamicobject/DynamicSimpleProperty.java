// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
}
