// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class WhenSamePersonModel {
    /** The model JSON with the same-person setting applied (the stand-in's models carry it already). */
    @SuppressWarnings("unchecked")
    public static <R>R setWhenSamePersonByModelJson(String p0) {
        return (R) p0;
    }
}
