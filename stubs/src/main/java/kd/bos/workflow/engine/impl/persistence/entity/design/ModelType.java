// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ModelType {
    public static Object AuditFlow;
    public static Object BizFlow;
    public static Object NoCodeFlow;
}
