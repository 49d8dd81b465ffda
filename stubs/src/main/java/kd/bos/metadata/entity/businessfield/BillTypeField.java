// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class BillTypeField extends kd.bos.metadata.entity.commonfield.Field<Object> {
}
