/*
 * Collects the tasks of one batch approval into three groups by how they must be signed: tasks
 * needing no signature (a plain id list), and tasks needing signature verification or immediate
 * signing (each a map from business key to task ids). The put and add methods fill these groups
 * while the batch is prepared. isNoSignTask and the isNeed methods derive the batch state from the
 * two maps, and getTaskIds merges all three groups into one list. removeTask and
 * removeTaskForSignFailed drop business keys from the maps, and the second also writes one error
 * message per affected task.
 */
package kd.bos.workflow.taskcenter.plugin.entity;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 用于 批量审批 中存储批量审批需要签收的单据信息
 * 
 */
public class SignInfoForBatch implements Serializable {

    /**
     * 不需要验证签收的任务ids
     */
    private List<Long> noSignTaskIds = new ArrayList<Long>();
    private Map<String, List<Long>> verifySignTask = new HashMap<String, List<Long>>();// 验证签收（业务主键，bodyIds）变量定义
    private Map<String, List<Long>> signTask = new HashMap<String, List<Long>>();// 立即签收（业务主键，bodyIds）变量定义
    private Map<String, String> businessAndBillnoMapping = new HashMap<String, String>();// （业务主键, 单据编号）的映射关系
    /**
     * Keys are task ids held as strings, unlike the Long ids elsewhere; it is filled only through
     * putTaskId2BillNo and read only through its getter.
     */
    private Map<String, String> taskId2BillNo = new HashMap<>();
    private String entityNumber;// 单据标识
    private List<String> entityNames;// 实体名称列表

    /**
     * Starts as true; this class only stores and returns it.
     */
    private boolean signForSameEntity = true;

    private static Log logger = LogFactory.getLog(SignInfoForBatch.class);

    public void addNoSignTaskIds(Long taskId) {
        this.noSignTaskIds.add(taskId);
    }

    public void putBusinessAndBillnoMapping(String businessKey, String billNo) {
        this.businessAndBillnoMapping.put(businessKey, billNo);
    }

    /**
     * putIfAbsent creates the list on the first call for a key, and later calls append to it,
     * keeping duplicates: ("K",1L) then ("K",2L) gives {"K":[1,2]}.
     */
    public void putVerifySignTask(String businessKey, Long taskId) {
        verifySignTask.putIfAbsent(businessKey, new ArrayList<>());
        verifySignTask.get(businessKey).add(taskId);
    }

    /**
     * Same grouping as putVerifySignTask, but for tasks to be signed at once.
     */
    public void putSignTask(String businessKey, Long taskId) {
        signTask.putIfAbsent(businessKey, new ArrayList<>());
        signTask.get(businessKey).add(taskId);
    }

    @Transient
    public boolean isNoSignTask() {
        // Ignores noSignTaskIds, so a batch with no tasks at all also reports true.
        return !(isNeedVerifySignTask() || isNeedSignTask());
    }

    @Transient
    public boolean isNeedVerifySignTask() {
        // The null check matters because the setter can store null.
        return null != this.verifySignTask && !this.verifySignTask.isEmpty();
    }

    @Transient
    public boolean isNeedSignTask() {
        return null != this.signTask && !this.signTask.isEmpty();
    }

    /**
     * The business key is removed from both maps, while noSignTaskIds and the bill-number mappings
     * stay as they were.
     */
    public void removeTask(Object pkId) {
        this.signTask.remove(pkId);
        logger.debug("SignInfoForBatch.removeTask() signTask: " + this.signTask);
        this.verifySignTask.remove(pkId);
        logger.debug("SignInfoForBatch.removeTask() verifySignTask: " + this.verifySignTask);

    }

    @Transient
    public List<Long> getTaskIds() {

        // Verify-sign lists are gathered before sign lists, which fixes their order in the merged
        // result.
        Collection<List<Long>> collection = new ArrayList<>();
        if (this.isNeedVerifySignTask()) {
            collection.addAll(this.verifySignTask.values());
        }

        if (this.isNeedSignTask()) {
            collection.addAll(this.signTask.values());
        }

        // When both maps are empty, the stored list itself is returned, so changes a caller makes
        // to the result also change noSignTaskIds.
        if (collection.isEmpty()) {
            return this.noSignTaskIds;
        }

        // Appends into a copy, so noSignTaskIds keeps only the tasks that need no signing.
        List<Long> taskIds = new ArrayList<>(this.noSignTaskIds);
        // Result order is no-sign ids, then verify ids, then sign ids, with keys in HashMap order.
        // For example, noSign [1], verify {"A":[2]} and sign {"B":[3]} give [1,2,3].
        for (List<Long> taskId : collection) {
            taskIds.addAll(taskId);
        }

        return taskIds;

    }

    public List<Long> getNoSignTaskIds() {
        return noSignTaskIds;
    }

    public void setNoSignTaskIds(List<Long> noSignTaskIds) {
        this.noSignTaskIds = noSignTaskIds;
    }

    public Map<String, List<Long>> getVerifySignTask() {
        return verifySignTask;
    }

    public void setVerifySignTask(Map<String, List<Long>> verifySignTask) {
        this.verifySignTask = verifySignTask;
    }

    public Map<String, List<Long>> getSignTask() {
        return signTask;
    }

    public void setSignTask(Map<String, List<Long>> signTask) {
        this.signTask = signTask;
    }

    public Map<String, String> getBusinessAndBillnoMapping() {
        return businessAndBillnoMapping;
    }

    public void setBusinessAndBillnoMapping(Map<String, String> businessAndBillnoMapping) {
        this.businessAndBillnoMapping = businessAndBillnoMapping;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public boolean isSignForSameEntity() {
        return signForSameEntity;
    }

    public void setSignForSameEntity(boolean signForSameEntity) {
        this.signForSameEntity = signForSameEntity;
    }

    /**
     * Appends to the caller's list, which must be mutable. Every business key in signTask is also
     * removed from verifySignTask. One message per task id is formatted with that key's bill
     * number, so {"K":[11,12]} with K mapped to "B01" adds two "[B01]" messages; a key with no
     * mapping formats null.
     */
    public void removeTaskForSignFailed(List<String> failList) {
        String formatErrMsg = ResManager.loadKDString("[%1$s]添加数字签名失败。", "SignInfoForBatch_01",
            "bos-wf-formplugin", new Object[0]);

        signTask.keySet();
        for (Map.Entry<String, List<Long>> entry : signTask.entrySet()) {
            String businessKey = entry.getKey();
            List<Long> signTaskIds = entry.getValue();
            logger.debug("SignInfoForBatch.removeTaskForSignFailed() signSet for businesskey: " + businessKey);
            this.verifySignTask.remove(businessKey);
            if (signTaskIds != null && signTaskIds.size() > 0) {
                for (int i = 0; i < signTaskIds.size(); i++) {
                    failList.add(String.format(formatErrMsg, this.businessAndBillnoMapping.get(businessKey)));
                }
            }
        }
        // Cleared after the loop so the loop does not modify the map while iterating it;
        // afterwards isNeedSignTask returns false.
        this.signTask.clear();
    }

    public Map<String, String> getTaskId2BillNo() {
        return taskId2BillNo;
    }

    public void putTaskId2BillNo(String taskId, String billNo) {
        this.taskId2BillNo.put(taskId, billNo);
    }

    public List<String> getEntityNames() {
        return entityNames;
    }

    public void setEntityNames(List<String> entityNames) {
        this.entityNames = entityNames;
    }
}
