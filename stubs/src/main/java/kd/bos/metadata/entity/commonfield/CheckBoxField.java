// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends kd.bos.metadata.entity.commonfield.Field<Boolean> {
    public <R>R setShowStyle(int p0) {
        return null;
    }
}
