// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** The controls of one setting: their comma-separated names (fieldname) and keys (fieldnumber). */
@com.fasterxml.jackson.annotation.JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY,
    getterVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unchecked")
public class BillPageAttributeConfigModelDetailFieldInfo {
    private String fieldname;
    private String fieldnumber;

    public <R>R getFieldnumber() {
        return (R) fieldnumber;
    }
}
