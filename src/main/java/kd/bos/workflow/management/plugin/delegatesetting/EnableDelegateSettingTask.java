/*
 * Background job that enables delegate settings one at a time. execute deserializes the rows from
 * the "delegateSettingDTOs" parameter, runs enable on each row and reports progress after every
 * row. A stop request is checked before each row and ends the job with only a "stop" marker, so
 * results already collected are not sent. When every row is done, the collected results go back as
 * one JSON string under "results".
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.management.plugin.util.DelegateSettingUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 批量启用委托设置的后台任务：逐条校验（已存在、委托环）后启用，结果以 JSON 写入 "results"；
 * 用户终止时写入 "stop"。
 */
public class EnableDelegateSettingTask extends AbstractTask {

    /**
     * Resolved once per task instance and used only to activate settings.
     */
    private final RepositoryService repositoryService = (ServiceFactory
            .getService(WorkflowService.class)).getRepositoryService();

    public void execute(RequestContext context, Map<String, Object> params) throws KDException {
        String dtoStr = (String) params.get("delegateSettingDTOs");
        // A missing parameter gives an empty list, so the loop never runs and an empty results
        // array is returned.
        List<DelegateSettingDTO> dtos = dtoStr == null ? new ArrayList<>(0)
                : SerializationUtils.fromJsonStringToList(dtoStr, DelegateSettingDTO.class);
        List<DelegateSettingBatchResult> results = new ArrayList<>(dtos.size());
        int size = dtos.size();
        for (int i = 0; i < size; i++) {
            // Checked before each row, so a row that has started always finishes before a stop
            // takes effect.
            if (isStop()) {
                Map<String, Object> stopData = new HashMap<>();
                stopData.put("stop", "stop");
                feedbackCustomdata(stopData);
                stop();
                return;
            }
            DelegateSettingDTO dto = dtos.get(i);
            results.add(this.enable(dto));
            String desc = String.format(ResManager.loadKDString("正在启用第 %1$s / %2$s 条委托", "EnableDelegateSettingTask_1",
                    "bos-wf-formplugin", new Object[0]), i + 1, size);
            // Progress is an integer percentage. For row 1 of 3 it is 100*1/3 = 33, and for row 3
            // it is 100. Multiplying before dividing keeps small batches from showing 0, and size
            // is at least 1 inside the loop, so there is no division by zero.
            feedbackProgress(100 * (i + 1) / size, desc, null);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("results", SerializationUtils.toJsonString(results));
        feedbackCustomdata(data);
    }

    private DelegateSettingBatchResult enable(DelegateSettingDTO dto) {
        DelegateSettingBatchResult result = new DelegateSettingBatchResult();
        result.setId(dto.getId());
        result.setAssignorName(dto.getAssignorName());
        result.setTrusteeName(dto.getTrusteeName());
        // The result starts as failed, so every early return reports failure without any extra
        // step.
        result.setSuccess(Boolean.FALSE);
        // 已存在相同委托或会形成委托环时不启用
        if (TaskDelegateUtil.existSameDelegateSetting(dto.getId())) {
            return result;
        }
        // Only a Boolean TRUE under the "reslut" key blocks activation; a missing key or any other
        // value lets it go on.
        Map<String, Object> ring = DelegateSettingUtil.existDelegateRing(dto.getId(), null, null, true);
        if (Boolean.TRUE.equals(ring.get("reslut"))) {
            return result;
        }
        // Success is set only after activation returns. If activation throws, the exception leaves
        // execute and no results are sent.
        repositoryService.activateDelegationSettings(dto.getId());
        result.setSuccess(Boolean.TRUE);
        return result;
    }
}
