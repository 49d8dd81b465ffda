/*
 * Builds a JSON-Schema-style description of a class's fields by reflection, for use as large-model
 * function parameters. generateObjectSchema walks the fields of the class and its superclasses and
 * keeps only non-static fields that carry FunctionParameter and lack FunctionIgnore. It hands each
 * field's type to resolveTypeSchema, which maps simple types directly and recurses back into
 * generateObjectSchema for nested classes. A visiting set passed down the recursion cuts cycles.
 * The two public entry points either pretty-print the schema with Jackson or return the raw map,
 * and both wrap any failure in a RuntimeException that names the class.
 */
package kd.bos.workflow.aimodeling.action.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIAddNodeAction;
import kd.bos.workflow.aimodeling.annotation.AISchemaType;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

public class LLMFunctionSchemaUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String buildFunctionParameters(Class<?> targetClass) {
        try {
            // A fresh visiting set per call means cycle tracking starts empty and no state is kept
            // between calls.
            Map<String, Object> schemaMap = generateObjectSchema(targetClass, new HashSet<>());
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(schemaMap);
        } catch (Exception e) {
            // Catches everything, including Jackson serialization errors and reflection failures
            // from nested types, and keeps the cause attached.
            throw new RuntimeException(String.format(ResManager.loadKDString("生成大模型 Function Schema 失败: %s", "LLMFunctionSchemaUtils_1", "bos-wf-formplugin", new Object[0]), targetClass.getName()), e);
        }
    }

    public static Map<String, Object> buildFunctionParametersMap(Class<?> commandClass) {
        try {
            return generateObjectSchema(commandClass, new HashSet<>());
        } catch (Exception e) {
            throw new RuntimeException(String.format(ResManager.loadKDString("生成大模型 Function Schema Map 失败: %s", "LLMFunctionSchemaUtils_2", "bos-wf-formplugin", new Object[0]), commandClass.getName()), e);
        }
    }

    /**
     * Returns a LinkedHashMap, so "type", "properties" and "required" keep that order, and
     * property order follows field order.
     */
    private static Map<String, Object> generateObjectSchema(Class<?> clazz, Set<Class<?>> visiting) {
        // cyclic reference: emit a plain object instead of recursing
        if (visiting.contains(clazz)) {
            Map<String, Object> schema = new LinkedHashMap<>();
            schema.put("type", "object");
            return schema;
        }
        // The class stays in the set only while its own fields are expanded and is removed at the
        // end. So only ancestors on the current path count as cycles: class A with two fields of
        // type B expands B twice, while a field of type A inside A yields just {"type":"object"}.
        visiting.add(clazz);

        Map<String, Object> schema = new LinkedHashMap<>();
        schema.put("type", "object");

        Map<String, Object> properties = new LinkedHashMap<>(16);
        List<String> requiredList = new ArrayList<>(10);

        // Superclass fields come first, so inherited parameters are listed before the subclass's
        // own.
        List<Field> allFields = collectFields(clazz);
        for (Field field : allFields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (field.isAnnotationPresent(FunctionIgnore.class)) {
                continue;
            }
            // Fields are opt-in: a non-static field without FunctionParameter never appears in the
            // schema.
            FunctionParameter paramMeta = field.getAnnotation(FunctionParameter.class);
            if (paramMeta == null) {
                continue;
            }

            String propertyName = resolvePropertyName(paramMeta, field);
            Class<?> fieldType = field.getType();
            Type genericType = field.getGenericType();

            // The override replaces both the raw and the generic type. If the override class is a
            // Collection, it has no type arguments, so its items resolve to Object and become
            // "object".
            AISchemaType customType = field.getAnnotation(AISchemaType.class);
            if (customType != null) {
                fieldType = customType.value();
                genericType = customType.value();
            }

            Map<String, Object> propSchema = resolveTypeSchema(fieldType, genericType, visiting);
            FunctionParameterDescription paramDesc = field.getAnnotation(FunctionParameterDescription.class);
            if (paramDesc != null) {
                propSchema.put("description", paramDesc.value().getValue());
            }

            // If two fields resolve to the same property name, the later one replaces the earlier
            // schema but keeps the earlier position in the map, and "required" can then list the
            // name twice.
            properties.put(propertyName, propSchema);
            if (paramMeta.required()) {
                requiredList.add(propertyName);
            }
        }

        // Empty sections are left out, so a class with no qualifying fields produces just
        // {"type":"object"}.
        if (!properties.isEmpty()) {
            schema.put("properties", properties);
        }
        if (!requiredList.isEmpty()) {
            schema.put("required", requiredList);
        }

        visiting.remove(clazz);
        return schema;
    }

    /**
     * The checks run in a fixed order: scalars, enum, array, Collection, Map, Object, and finally
     * nested object. The first match returns. char and Character are not among the scalars, so
     * they fall through to the nested-object case.
     */
    private static Map<String, Object> resolveTypeSchema(Class<?> rawType, Type genericType, Set<Class<?>> visiting) {
        Map<String, Object> schema = new LinkedHashMap<>();

        if (rawType == String.class || rawType == CharSequence.class) {
            schema.put("type", "string");
            return schema;
        }

        if (rawType == boolean.class || rawType == Boolean.class) {
            schema.put("type", "boolean");
            return schema;
        }

        if (rawType == int.class || rawType == Integer.class ||
                rawType == long.class || rawType == Long.class ||
                rawType == short.class || rawType == Short.class ||
                rawType == byte.class || rawType == Byte.class) {
            schema.put("type", "integer");
            return schema;
        }

        if (rawType == double.class || rawType == Double.class ||
                rawType == float.class || rawType == Float.class) {
            schema.put("type", "number");
            return schema;
        }

        // Enum values are listed by name(), so a toString override does not change what the model
        // sees.
        if (rawType.isEnum()) {
            schema.put("type", "string");
            Object[] enumConstants = rawType.getEnumConstants();
            List<String> enumValues = new ArrayList<>(enumConstants.length);
            for (Object enumConstant : enumConstants) {
                enumValues.add(((Enum<?>) enumConstant).name());
            }
            schema.put("enum", enumValues);
            return schema;
        }

        if (rawType.isArray()) {
            schema.put("type", "array");
            Class<?> componentRawType = rawType.getComponentType();
            // The component class is passed as its own generic type, so element generics are lost.
            // An int[][] still becomes an array of arrays of integer.
            schema.put("items", resolveTypeSchema(componentRawType, componentRawType, visiting));
            return schema;
        }

        // The item type comes from the first type argument. List<String> gives string items, and
        // List<List<Integer>> gives arrays of integer. A raw List, or an argument that is a
        // wildcard or type variable, falls back to Object, which yields "object" items.
        if (Collection.class.isAssignableFrom(rawType)) {
            schema.put("type", "array");
            Class<?> itemRawType = Object.class;
            Type itemGenericType = Object.class;

            if (genericType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) genericType;
                Type[] actualArgs = pt.getActualTypeArguments();
                if (actualArgs.length > 0) {
                    if (actualArgs[0] instanceof Class) {
                        itemRawType = (Class<?>) actualArgs[0];
                        itemGenericType = actualArgs[0];
                    } else if (actualArgs[0] instanceof ParameterizedType) {
                        Type raw = ((ParameterizedType) actualArgs[0]).getRawType();
                        if (raw instanceof Class) {
                            itemRawType = (Class<?>) raw;
                        }
                        itemGenericType = actualArgs[0];
                    }
                }
            }
            schema.put("items", resolveTypeSchema(itemRawType, itemGenericType, visiting));
            return schema;
        }

        // Maps become an untyped object, with no schema for keys or values.
        if (Map.class.isAssignableFrom(rawType)) {
            schema.put("type", "object");
            return schema;
        }

        if (rawType == Object.class) {
            schema.put("type", "object");
            return schema;
        }

        // Any other class is described as a nested object through the same field rules, guarded by
        // the visiting set.
        return generateObjectSchema(rawType, visiting);
    }

    /**
     * Walks only the superclass chain, not interfaces, and stops at Object or null, so a primitive
     * or interface contributes only its own declared fields. Every declared field is returned,
     * private and static ones included; statics are filtered out by the caller.
     */
    private static List<Field> collectFields(Class<?> clazz) {
        List<Class<?>> hierarchyList = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            hierarchyList.add(current);
            current = current.getSuperclass();
        }
        // The classes were gathered subclass-first, and reversing puts the topmost superclass
        // first.
        Collections.reverse(hierarchyList);

        List<Field> fields = new ArrayList<>();
        for (Class<?> cls : hierarchyList) {
            for (Field f : cls.getDeclaredFields()) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * The property name is the annotation value unless that value is empty, in which case the Java
     * field name is used.
     */
    private static String resolvePropertyName(FunctionParameter annotation, Field field) {
        if (annotation == null) {
            return field.getName();
        }
        String value = annotation.value();
        if (value == null || value.isEmpty()) {
            return field.getName();
        }
        return value;
    }

    /**
     * Prints the schema for AIAddNodeAction to standard output, so it can be checked by hand.
     */
    public static void main(String[] args) {
        String schemaJson = buildFunctionParameters(AIAddNodeAction.class);

        System.out.println("====== 生成的 JSON Schema ======");
        System.out.println(schemaJson);
        System.out.println("=================================");
    }


}
