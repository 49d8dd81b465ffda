/*
 * Checks whether an entity has a record with the given key, treating an empty key as absent.
 */
package kd.bos.workflow.util;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 业务对象工具
 */
public class WfBOUtil {

	private WfBOUtil() {
	}

	/**
	 * 按主键判断实体数据是否存在，主键为空时不存在
	 */
	public static boolean existByORM(String entityNumber, Object pkId) {
		if (WfUtils.isEmpty(pkId)) {
			return false;
		}
		Object id = pkId;
		// String keys become Long first, so "42" is queried as 42L and non-numeric text throws
		// NumberFormatException.
		if (pkId instanceof String) {
			id = Long.valueOf((String) pkId);
		}
		return QueryServiceHelper.exists(entityNumber, id);
	}
}
