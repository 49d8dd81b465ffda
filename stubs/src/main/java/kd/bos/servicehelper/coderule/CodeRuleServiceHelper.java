// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.coderule;

public class CodeRuleServiceHelper {
    private static final java.util.concurrent.atomic.AtomicLong SEQ = new java.util.concurrent.atomic.AtomicLong();
    /** The next number of the entity's code rule: the entity number and a running sequence. */
    public static String getNumber(String entityNumber, kd.bos.dataentity.entity.DynamicObject dataEntity, String orgId) {
        return entityNumber + "-" + String.format("%06d", SEQ.incrementAndGet());
    }
}
