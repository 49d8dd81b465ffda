/*
 * Contract for an approval record control: a business key string plus record rows given as a list
 * of maps.
 */
package kd.bos.workflow.component;

import java.util.List;
import java.util.Map;

/**
 * 审批记录控件接口
 */
public interface IApprovalRecord {

	String getBusinessKey();

	void setBusinessKey(String businessKey);

	List<Map<String, Object>> getData();

	void setData(List<Map<String, Object>> data);
}
