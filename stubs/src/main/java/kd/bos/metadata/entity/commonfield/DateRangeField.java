// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class DateRangeField extends kd.bos.metadata.entity.commonfield.Field {
}
