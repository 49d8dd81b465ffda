// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata;

public class ISimpleProperty extends kd.bos.dataentity.metadata.IDataEntityProperty {
}
