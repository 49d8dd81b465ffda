/*
 * Reads and writes the data field of msg_smstpl template records. getData(Object) returns that
 * field's text for one id. getData(Long, String) builds a select list from column names. saveData
 * loads the full record, sets data and updates it. An empty id makes the reads return null and the
 * save do nothing.
 */
package kd.bos.workflow.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 短信模板数据工具：模板的自定义参数（映射、变量）存放在模板的data字段中
 */
public class NewSmsUtils {

	private static final String SMSTPL = "msg_smstpl";
	private static final String DATA = "data";

	private NewSmsUtils() {
	}

	/**
	 * 取模板的自定义参数json
	 */
	public static String getData(Object id) {
		if (WfUtils.isEmpty(id)) {
			return null;
		}
		DynamicObject tpl = QueryServiceHelper.queryOne(SMSTPL, DATA,
				new QFilter[] { new QFilter("id", "=", id) });
		return tpl == null ? null : tpl.getString(DATA);
	}

	/**
	 * 按列名（如fid,fnumber,fdesc,）取模板，结果中总带fdata
	 */
	public static DynamicObject getData(Long id, String fields) {
		StringBuilder select = new StringBuilder();
		// fields must end with a comma or the last column merges with fdata. For example, "fid," +
		// "fdata" splits into fid and fdata and yields "id as fid,data as fdata", while "fid"
		// alone would give "fidfdata".
		for (String field : (fields + "fdata").split(",")) {
			field = field.trim();
			if (field.isEmpty()) {
				continue;
			}
			// Empty pieces are skipped before this point, so the comma is only written between
			// real columns.
			if (select.length() > 0) {
				select.append(',');
			}
			// 列名去掉前缀f即为属性名，列名作别名
			select.append(field.substring(1)).append(" as ").append(field);
		}
		return QueryServiceHelper.queryOne(SMSTPL, select.toString(), new QFilter[] { new QFilter("id", "=", id) });
	}

	/**
	 * 保存模板的自定义参数json
	 */
	public static void saveData(Object id, String data) {
		if (WfUtils.isEmpty(id)) {
			return;
		}
		DynamicObject tpl = BusinessDataServiceHelper.loadSingle(id, SMSTPL);
		// A record not found for a non-empty id also makes the save a silent no-op.
		if (tpl == null) {
			return;
		}
		tpl.set(DATA, data);
		SaveServiceHelper.update(new DynamicObject[] { tpl });
	}
}
