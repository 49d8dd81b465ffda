// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.coderule;

import java.util.concurrent.atomic.AtomicLong;



/** Code rules: the stand-in numbers each entity's bills as ENTITY-0001, ENTITY-0002, ... */
public class CodeRuleServiceHelper {
    private static final AtomicLong SEQ = new AtomicLong();

    /** The next number of the entity's coding rule: the entity number and a sequence. */
    public static String getNumber(String entityNumber, kd.bos.dataentity.entity.DynamicObject dataEntity, String orgId) {
        // One counter serves every entity, and the bill and org are ignored.
        return entityNumber.toUpperCase() + "-" + String.format("%04d", SEQ.incrementAndGet());
    }
}
