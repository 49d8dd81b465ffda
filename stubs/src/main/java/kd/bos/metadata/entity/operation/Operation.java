// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.operation;

/** One operation of an entity; values set are stored and given back. */
public class Operation {
    private String id;
    private String key;
    private kd.bos.dataentity.entity.LocaleString name;
    private String operationType;
    @SuppressWarnings("unchecked")
    public <R>R getId() {
        return (R) id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String p0) {
        this.key = p0;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }
    public void setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.name = p0;
    }
    public <R>R getOperationNumber() {
        return null;
    }
    @SuppressWarnings("unchecked")
    public <R>R getOperationType() {
        return (R) operationType;
    }
    public void setOperationType(String p0) {
        this.operationType = p0;
    }
    public static <R>R getOperationTypes() {
        return null;
    }
}
