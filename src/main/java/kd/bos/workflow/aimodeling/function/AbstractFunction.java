package kd.bos.workflow.aimodeling.function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 函数抽象基类
 *
 *
 */
public abstract class AbstractFunction {

    /**
     * One mapper is shared by every subclass. Jackson's ObjectMapper is thread-safe for reading
     * once configured, so concurrent execute calls can use it.
     */
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /** The last id that nextTimeId gave. */
    private static final AtomicLong LAST_TIME_ID = new AtomicLong();

    /**
     * 获取函数名称
     */
    public abstract String getName();

    /**
     * 获取函数描述
     */
    public abstract String getDescription();

    /**
     * 获取参数定义
     */
    public abstract Map<String, Object> getParametersSchema();

    /**
     * 执行函数
     *
     * @param arguments JSON格式的参数
     * @param context   执行上下文
     * @return 函数执行结果
     */
    public abstract FunctionResult execute(String arguments, ExecutionContext context);

    /**
     * 判断函数是否需要中断Loop
     */
    public boolean shouldInterrupt() {
        return false;
    }

    /**
     * 解析参数
     */
    protected JsonNode parseArguments(String arguments) {
        // Malformed JSON is rethrown as IllegalArgumentException with the raw input in the
        // message, so the failure shows what was actually sent.
        try {
            return OBJECT_MAPPER.readTree(arguments);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid JSON arguments: " + arguments, e);
        }
    }

    /**
     * 获取函数在API中的定义格式
     */
    public Map<String, Object> toFunctionDefinition() {
        // The same string serves as the type value and as the key holding the
        // name/description/parameters map. Change both together.
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", "function");

        Map<String, Object> func = new HashMap<>(16);
        func.put("name", getName());
        func.put("description", getDescription());
        func.put("parameters", getParametersSchema());

        result.put("function", func);
        return result;
    }

    /**
     * 获取轻量级定义（只有 name + description，无 parameters）
     */
    public Map<String, Object> toLightweightDefinition() {
        // Same shape as the full definition but without parameters, so a caller needing the schema
        // has to request the full definition.
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", "function");

        Map<String, Object> func = new HashMap<>(16);
        func.put("name", getName());
        func.put("description", getDescription());

        result.put("function", func);
        return result;
    }

    /**
     * An id from the current time in milliseconds, strictly increasing within this JVM, even for
     * calls in the same millisecond or after the clock moves back. For example, with last=1000 and
     * two calls at now=1000, the results are 1001 then 1002; a later call at now=1005 gives 1005.
     */
    protected static long nextTimeId() {
        long now = System.currentTimeMillis();
        return LAST_TIME_ID.updateAndGet(last -> Math.max(now, last + 1));
    }
}
