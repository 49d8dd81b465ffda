// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

public class BaseDataErrorType {
    public static kd.bos.workflow.engine.impexp.model.BaseDataErrorType BASEDATANOTEXIST = new kd.bos.workflow.engine.impexp.model.BaseDataErrorType();
    public static kd.bos.workflow.engine.impexp.model.BaseDataErrorType METADATAERROR = new kd.bos.workflow.engine.impexp.model.BaseDataErrorType();
    public static kd.bos.workflow.engine.impexp.model.BaseDataErrorType MUTISAMENUMBER = new kd.bos.workflow.engine.impexp.model.BaseDataErrorType();
    public static kd.bos.workflow.engine.impexp.model.BaseDataErrorType PROCBASEDATAREFERED_BASEDATANOTEXIST = new kd.bos.workflow.engine.impexp.model.BaseDataErrorType();
    public <R>R getValue() {
        return null;
    }
}
