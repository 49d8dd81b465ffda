// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

/** One referenced base data record: id, number and name as exported, and the error found on import. */
public class BaseDataInfo {
    private Long id;
    private String number;
    private String name;
    private int errorType;
    public int getErrorType() {
        return errorType;
    }
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
