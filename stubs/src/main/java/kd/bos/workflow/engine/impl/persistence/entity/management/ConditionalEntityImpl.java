// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity {
    public ConditionalEntityImpl() {
    }
    /** A condition row: its rule, left bracket, parameter, compare type, value, right bracket, logic, value type, entity and seq. */
    public ConditionalEntityImpl(Object p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, int p9) {
        conditionalRuleId = p0;
        leftbracket = p1;
        paramnumber = p2;
        operation = p3;
        value = p4;
        rightbracket = p5;
        logic = p6;
        valuetype = p7;
        entitynumber = p8;
        seq = p9;
    }
}
