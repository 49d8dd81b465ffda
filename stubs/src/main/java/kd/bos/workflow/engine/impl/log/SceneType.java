// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.log;

/** Why a parse log was written; the type is the value stored in the log. */
public enum SceneType {
    JUST_ADDRESS_PROCEDURE("justAddressProcedure");

    private final String type;

    SceneType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
