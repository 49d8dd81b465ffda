// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.scheme.enumeration;

public enum ImportType {
    CREATE, COVER, DONOTHING;
    public static ImportType getImportType(String p0) {
        for (ImportType t : values()) {
            if (t.name().equalsIgnoreCase(p0)) {
                return t;
            }
        }
        return null;
    }
}
