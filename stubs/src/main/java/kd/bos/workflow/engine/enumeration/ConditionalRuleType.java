// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.enumeration;

public class ConditionalRuleType {
    public static kd.bos.workflow.engine.enumeration.ConditionalRuleType DELEGATESETTINGRULE = new kd.bos.workflow.engine.enumeration.ConditionalRuleType();
    public static Object auditPointsBizRule;
    public static Object auditPointsRule;
    public static Object autoApproval;
    public static Object batchOpRule;
    public static Object billSubjectRule;
    public static Object bpmProcStartUp;
    public static Object closeProcess;
    public static Object configScheme;
    public static Object eventStartUp;
    public static Object msgSendRule;
    public static Object participant;
    public static Object processStartUp;
    public static Object sequenceFlow;
    public static Object skip;
    public static Object taskCloseRule;
    public static Object taskSubjectRule;
    public static <R>R getTypeName(String p0) {
        return null;
    }
}
