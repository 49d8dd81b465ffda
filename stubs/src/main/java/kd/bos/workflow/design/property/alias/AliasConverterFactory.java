// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.property.alias;

import java.util.HashMap;
import java.util.Map;

import kd.bos.designer.property.alias.IPropertyConverter;

/** Gives the converter registered for a property alias, or null when none is registered. */
public class AliasConverterFactory {
    /** The alias registrations (alias -> converter class), as the alias configuration lists them. */
    private static final Map<String, String> CONVERTERS = new HashMap<>();
    static {
        CONVERTERS.put("wf_formoperation", "kd.bos.workflow.design.property.alias.converter.OperationConverter");
        CONVERTERS.put("wf_billpageattrcfg", "kd.bos.workflow.design.property.alias.converter.BillPageAttributeConfigConvertor");
    }

    public static IPropertyConverter create(String alias) {
        String className = CONVERTERS.get(alias);
        if (className == null) {
            return null;
        }
        try {
            return (IPropertyConverter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
