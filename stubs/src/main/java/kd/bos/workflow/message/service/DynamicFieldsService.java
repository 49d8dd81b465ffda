// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.message.service;

public class DynamicFieldsService {
    public static <R>R create() {
        return null;
    }
}
