package kd.bos.workflow.aimodeling.action;

/**
 * 添加节点关系类型
 * <ul>
 *   <li>{@link #SERIAL}: 串联</li>
 *   <li>{@link #BRANCH}: 分支</li>
 * </ul>
 */
public enum AddNodeRelation {
    
    /**
     * 串联关系
     */
    SERIAL("serial"),
    
    /**
     * 分支关系
     */
    BRANCH("branch");
    
    private final String code;
    
    AddNodeRelation(String code) {
        this.code = code;
    }
    
    public String getCode() {
        return code;
    }
    
    /**
     * 是否为串联关系
     */
    public boolean isSerial() {
        return this == SERIAL;
    }
    
    /**
     * 是否为分支关系
     */
    public boolean isBranch() {
        return this == BRANCH;
    }
    
    /**
     * 根据字符串解析枚举值
     * <p>
     * 不区分大小写
     * </p>
     *
     * @param code 字符串值
     * @return 对应的枚举值，未匹配时返回 null
     */
    public static AddNodeRelation fromCode(String code) {
        // A null code and an unknown code both return null rather than throwing, so callers must
        // handle null.
        if (code == null) {
            return null;
        }
        for (AddNodeRelation relation : values()) {
            // Case-insensitive: "SERIAL", "Serial" and "serial" all resolve to SERIAL.
            if (relation.code.equalsIgnoreCase(code)) {
                return relation;
            }
        }
        return null;
    }
}
