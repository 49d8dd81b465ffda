// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class GeoPointField extends kd.bos.metadata.entity.commonfield.Field<Object> {
}
