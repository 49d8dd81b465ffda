// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

/** Why a base data item referenced by an imported process needs attention. */
public enum BaseDataErrorType {
    METADATAERROR(1), BASEDATANOTEXIST(2), PROCBASEDATAREFERED_BASEDATANOTEXIST(3), MUTISAMENUMBER(4);

    private final int value;

    BaseDataErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
