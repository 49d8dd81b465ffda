/*
 * Runs a batch approve or reject over many task ids as a background generic task. buildDataList
 * splits the ids into chunks that each carry the shared operation parameters. doSingleExecute
 * sends one chunk to the task service, which returns a JSON summary. feedbackCustomerData merges
 * those summaries into one JSON string stored under errorList, and updateProgress reports progress
 * after each chunk.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.monitor.plugin.task.AbstractBatchGenericTask;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class BatchHandleDataTask extends AbstractBatchGenericTask{
	/**
	 * The workflow service is looked up once per instance, and every chunk's call goes through it.
	 */
	WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
	
    private static Log logger = LogFactory.getLog(BatchHandleDataTask.class);
    
	/**
	 * Chunk size, used both to split the ids and to estimate the processed count in
	 * updateProgress.
	 */
	private static final Integer batchCount = 100;

	@Override
	public List<Object> buildDataList(Map<String,Object> paramMap, List<String> resultList) throws Exception {
		List<Object> ret = new ArrayList<>();
		List<Long> ids = (List<Long>)paramMap.get("ids");
		if(WfUtils.isNotEmptyForCollection(ids)) {
			try {
				// Example: 250 ids give three chunks, covering ids 0–99, 100–199 and 200–249.
				for(int i = 0;i<ids.size();i+=batchCount) {
					int end = Math.min(ids.size(), i+batchCount);
					Map<String,Object> input = new HashMap<>();
					// The sublist is copied into a new ArrayList, so each chunk holds its own list
					// rather than a view of the caller's list.
					input.put("ids", new ArrayList<Long>(ids.subList(i, end)));
					input.put("batchOpType", paramMap.get("batchOpType"));
					input.put("auditType", paramMap.get("auditType"));
					input.put("auditMessage", paramMap.get("auditMessage"));
					ret.add(input);
				}
			}
			catch(Exception e) {
				logger.error("BatchHandleDataTask.buildDataList"+e);
			}
		}
		return ret;
	}

	@Override
	public List<String> doSingleExecute(Object obj) throws Exception{
		// A null chunk yields null rather than an empty list.
		if(obj == null) {
			return null;
		}
		List<String> resultList = new ArrayList<>();
		try {
			Map<String,Object> input = (Map<String,Object>)obj;
			List<Long> ids = (List<Long>)input.get("ids");
			
			Map<String,Object> variables = new HashMap<>();
			variables.put("batchOpType", input.get("batchOpType"));
			variables.put("auditType", input.get("auditType"));
			variables.put("auditMessage", input.get("auditMessage"));
			// The chunk's ids are joined with commas into the single string the batch service
			// expects.
			String idStr = WfUtils.listToString(ids, ",");

			// The raw auditMessage map is turned into a multi-language value for the service. The
			// same map is also passed unchanged in variables.
			ILocaleString msg = WfMultiLangUtils.getMultiLangValue((Map<String, Object>)input.get("auditMessage"));

			// The service returns a JSON string with successCount, failedCount and failList, and
			// that string is kept as this chunk's result.
			String ret = wfService.getTaskService().updateBillAndCompleteForBatch(idStr,msg,variables);
			
			//返回JSON，int successCount;int failedCount;List<String>failList;
			resultList.add(ret);
		}catch(Exception e) {
			logger.error("BatchHandleDataTask.doSingleExecute"+e);
		}
		return resultList;
	}

	@Override
	public Map<String, Object> feedbackCustomerData(List<String> resultList, Map<String,Object> params) throws Exception {
		Map<String, Object> resultMap = new HashMap<>();
		//处理返回结果数据
		if (WfUtils.isEmptyForCollection(resultList)) {
			return resultMap;
		}
		int successCount = 0;
		int failedCount = 0;
		List<String> failListForSubmitData = new ArrayList<>(0);
		JSONObject jsonObject = new JSONObject();
		for (String s : resultList){
			// Each result string is parsed. jsonObject ends up holding the last parsed summary,
			// which is then overwritten with the totals.
			jsonObject = (JSONObject) JSON.parse(s);
			successCount += jsonObject.getIntValue("successCount");
			failedCount += jsonObject.getIntValue("failedCount");
			// failedCount is a running total here, so once any chunk has failed, each later
			// chunk's failList is read as well.
			if (failedCount>0){
				JSONArray failListJSON = jsonObject.getJSONArray("failList");
				List<String> failList = failListJSON.stream().map(item -> item.toString()).collect(Collectors.toList());
				failListForSubmitData.addAll(failList);
			}
		}
		jsonObject.put("successCount",successCount);
		jsonObject.put("failedCount",failedCount);
		jsonObject.put("failList", failListForSubmitData);
		jsonObject.put("opType", params.get("batchOpType"));
		// The merged summary is stored as a JSON string under errorList, the key that
		// BatchHandleDataTaskClik reads back.
		resultMap.put("errorList", jsonObject.toJSONString());
		return resultMap;
	}

	@Override
	public void updateProgress(int step, int totalSize, int batchSize) {
		//计算当前已处理条数
		int displayStep = step >= 1 ? (step - 1) * batchCount + 1 : 1;
		//拼接进度描述
		String desc = String.format(ResManager.loadKDString("当前已处理%1$s条，总计%2$s条。", "BatchGenericTask_1", "bos-wf-formplugin", new Object[0]),
				displayStep, totalSize);
		//计算进度条百分比
		int progress = step * 100 / batchSize;
		//更新进度
		feedbackProgress(progress, desc, null);
	}
	
}
