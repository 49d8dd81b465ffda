/*
 * Indexes functions by their getName value in a HashMap and serves lookups plus the definition
 * lists sent to the model, either full with parameter schemas or lightweight with name and
 * description only. Lists over all functions follow HashMap iteration order, not registration
 * order.
 */
package kd.bos.workflow.aimodeling.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 函数注册表
 *
 *
 */
public final class FunctionRegistry {

    /** 函数映射：name -> AbstractFunction */
    private final Map<String, AbstractFunction> functions;

    /**
     * Registers in list order, so on duplicate names the later function wins; a null list or
     * element throws NullPointerException.
     */
    public FunctionRegistry(List<AbstractFunction> functionList) {
        this.functions = new HashMap<>(32);
        for (AbstractFunction function : functionList) {
            register(function);
        }
    }

    /**
     * 注册函数
     */
    public void register(AbstractFunction function) {
        // Re-registering a name silently replaces the earlier function.
        functions.put(function.getName(), function);
    }

    /**
     * 获取函数
     */
    public AbstractFunction getFunction(String name) {
        return functions.get(name);
    }

    /**
     * 是否存在函数
     */
    public boolean hasFunction(String name) {
        return functions.containsKey(name);
    }

    /**
     * 获取所有函数定义
     */
    public List<Map<String, Object>> getAllFunctionDefinitions() {
        List<Map<String, Object>> definitions = new ArrayList<>(32);
        for (AbstractFunction function : functions.values()) {
            definitions.add(function.toFunctionDefinition());
        }
        return definitions;
    }

    /**
     * 获取指定函数集合定义
     */
    public List<Map<String, Object>> getFunctionDefinitions(Set<String> names) {
        // Names with no registered function are skipped, so the list may be shorter than names;
        // e.g. {a, x} with only a registered gives one definition.
        List<Map<String, Object>> definitions = new ArrayList<>(names.size());
        for (String name : names) {
            AbstractFunction function = functions.get(name);
            if (function != null) {
                definitions.add(function.toFunctionDefinition());
            }
        }
        return definitions;
    }

    /**
     * 获取轻量级函数定义（只有 name 和 description，无 parameters）
     */
    public List<Map<String, Object>> getAllLightweightDefinitions() {
        List<Map<String, Object>> definitions = new ArrayList<>(10);
        for (AbstractFunction function : functions.values()) {
            definitions.add(function.toLightweightDefinition());
        }
        return definitions;
    }

    /**
     * 获取所有函数名称
     */
    public Set<String> getAllFunctionNames() {
        // Read-only view of the live key set: later register calls show up in it.
        return Collections.unmodifiableSet(functions.keySet());
    }

    /**
     * 获取函数数量
     */
    public int getFunctionCount() {
        return functions.size();
    }
}
