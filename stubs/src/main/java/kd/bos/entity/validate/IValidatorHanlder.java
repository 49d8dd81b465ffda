// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public class IValidatorHanlder extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
    public kd.bos.entity.validate.ValueComparator getValueComparator() {
        return null;
    }
}
