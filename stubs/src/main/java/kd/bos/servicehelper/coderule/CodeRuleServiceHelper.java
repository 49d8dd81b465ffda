// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.coderule;

import java.util.concurrent.atomic.AtomicLong;



/** Code rules: the stand-in numbers each entity's bills as entity-1, entity-2, ... */
public class CodeRuleServiceHelper {
    private static final java.util.concurrent.atomic.AtomicLong SEQ = new java.util.concurrent.atomic.AtomicLong();

    /** The next number of the entity's coding rule: the entity number and a sequence. */
    public static String getNumber(String entityNumber, kd.bos.dataentity.entity.DynamicObject dataEntity, String orgId) {
        return entityNumber + "-" + SEQ.incrementAndGet();
    }
}
