/*
 * Small helpers for reading values from JSON maps and for running an operation on bills.
 * getValueFromMapJson parses text into a map. getValueFromJson and getBooleanValueFromJson read
 * from such a map and accept null. executeOperate loads bills by id and passes them to the
 * operation service.
 */
package kd.bos.workflow.util;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 工作流通用工具
 */
public class WfCommonUtil {

	private WfCommonUtil() {
	}

	/**
	 * 将json字符串解析为Map，空串返回null
	 */
	public static Map<String, Object> getValueFromMapJson(String json) {
		// Empty input returns null without parsing, so callers and the getters below must accept a
		// null map.
		if (WfUtils.isEmpty(json)) {
			return null;
		}
		return JSONObject.parseObject(json);
	}

	/**
	 * 取Map中的值，Map为空时返回null
	 */
	public static Object getValueFromJson(Map<String, Object> map, String key) {
		if (map == null) {
			return null;
		}
		return map.get(key);
	}

	/**
	 * 取Map中的布尔值，缺失时为false
	 */
	public static boolean getBooleanValueFromJson(Map<String, Object> map, String key) {
		Object value = getValueFromJson(map, key);
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Any other value is judged by its text: "true" in any letter case gives true, while 1 or
		// "yes" give false.
		return Boolean.parseBoolean(String.valueOf(value));
	}

	/**
	 * 对单据执行操作
	 */
	public static OperationResult executeOperate(String operation, String entityNumber, Object[] ids,
			OperateOption option) {
		// The bills are loaded with the entity's metadata first, so the operation receives loaded
		// objects rather than bare ids.
		DynamicObject[] bills = BusinessDataServiceHelper.load(ids,
				EntityMetadataCache.getDataEntityType(entityNumber));
		return OperationServiceHelper.executeOperate(operation, entityNumber, bills, option);
	}
}
