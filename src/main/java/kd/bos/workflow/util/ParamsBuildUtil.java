/*
 * Reformats JSON text by parsing it with fastjson and writing it back indented, keeping map
 * entries whose values are null.
 */
package kd.bos.workflow.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 参数构建工具
 */
public class ParamsBuildUtil {

	private ParamsBuildUtil() {
	}

	/**
	 * 将事件日志中的json数据格式化为便于阅读的文本；解析失败时抛出异常，由调用方处理
	 */
	public static String jsonToStrForEventLogEntry(String json) {
		Object obj = JSON.parse(json);
		return JSON.toJSONString(obj, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
	}
}
