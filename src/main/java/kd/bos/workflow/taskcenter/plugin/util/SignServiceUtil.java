/*
 * Supports batch digital signing of workflow tasks opened from a form view. collectionData must
 * run first: it reads the task ids passed to the view, queries wf_task, and sorts each task by its
 * control JSON into no-sign, verify-sign and add-sign groups keyed by business key inside one
 * SignInfoForBatch. verifySignsForBatch and signForBatch then work on that same object. Each
 * removes business keys that failed or need no signature, and adds "[billno]message" entries to
 * the caller's failList. On a successful client sign command, signForBatch shows a loading mask
 * and stores the batch state and fail list as JSON in the page cache.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LoadingType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.SignScheme;
import kd.bos.entity.ca.VerifySignInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.VarcharProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.ca.SignCommandParam;
import kd.bos.servicehelper.ca.SignCommandResult;
import kd.bos.servicehelper.ca.SignServiceHelper;
import kd.bos.workflow.taskcenter.plugin.entity.SignInfoForBatch;
import kd.bos.workflow.util.WfCommonUtil;

/**
 * Sign util
 */
public class SignServiceUtil {
    /**
     * Shared by every method here for debug traces of business keys, fail lists and sign results,
     * and an info trace of the sign operation result.
     */
    private static Log logger = LogFactory.getLog(SignServiceUtil.class);

    /**
     * judge clearPin
     *
     * @param signScheme signScheme
     * @return boolean
     */
    public static boolean getClearPin(SignScheme signScheme) {
        // Starts as true and turns false only when some map entry in the scheme's sign-operate
        // JSON array has ClearPin set to Boolean false. For example,
        // [{"ClearPin":true},{"ClearPin":false}] gives false. Non-map entries and non-Boolean
        // values such as the string "false" are skipped.
        boolean clearPinStr = true;
        String signOperateStr = signScheme.getSignOperate();
        List signOperateList = SerializationUtils.fromJsonString(signOperateStr, List.class);
        Object clearPinObj = null;
        for (Object obj : signOperateList) {
            if (!(obj instanceof Map)) {
                continue;
            }
            clearPinObj = ((Map) obj).get("ClearPin");
            if (clearPinObj instanceof Boolean && !(Boolean) clearPinObj) {
                clearPinStr = false;
                break;
            }
        }
        return clearPinStr;
    }

    /**
     * get sign DynamicObject Collection
     *
     * @return the documents loaded by the given ids
     */
    public static DynamicObjectCollection getSignDocs(String formId, List<Object> ids) {
        // Ids are converted to the Java type of the entity's primary key before loading. For
        // example, "1001" becomes Long 1001 for a non-varchar key. A non-numeric id with a
        // non-varchar key throws NumberFormatException.
        if (isStringPk(formId)) {
            ids = ids.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        } else
            ids = ids.stream().map(id -> Long.parseLong(id.toString())).collect(Collectors.toList());
        ORM orm = ORM.create();
        return orm.getByIds(formId, ids);
    }

    /**
     * Returns true only when the primary key property is a VarcharProp; every other key type is
     * handled by the caller as a long.
     */
    private static boolean isStringPk(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        ISimpleProperty pkProp = type.getPrimaryKey();
        if (pkProp instanceof VarcharProp) {
            return true;
        }
        return false;
    }

    /**
     * collection check data to SignInfoForBatch
     *
     * @return SignInfoForBatch
     */
    public static SignInfoForBatch collectionData(IFormView view) {
        //prepare data
        SignInfoForBatch signInfoForBatch = new SignInfoForBatch();
        // The taskids custom parameter is a comma-separated string, so "12,34" yields [12, 34]. A
        // missing parameter fails at split, and an empty or non-numeric item throws
        // NumberFormatException.
        String taskIdsStr = (String) view.getFormShowParameter().getCustomParam("taskids");
        String[] arrs = taskIdsStr.split(",");
        Long[] taskids = new Long[arrs.length];
        int i = 0;
        for (String val : arrs) {
            taskids[i] = Long.valueOf(val);
            i++;
        }
        // One query loads every requested task with the fields needed to group it: its business
        // key, control settings, entity and bill number.
        DynamicObjectCollection collection =
                QueryServiceHelper.query("wf_task", "businesskey, control, entitynumber, entityname, id, billno",
                        new QFilter[]{new QFilter("id", "in", taskids)});
        Set<String> entityNames = new HashSet<>();
        for (DynamicObject dynamicObject : collection) {
            Long taskId = dynamicObject.getLong("id");
            String control = dynamicObject.getString("control");
            Map<String, Object> valueFromMapJson = WfCommonUtil.getValueFromMapJson(control);
            String billNo = dynamicObject.getString("billno");

            // dataSignedVerify marks a task whose existing signature must be verified, and
            // dataSignedAdd marks one that must be signed. A task with neither goes to the no-sign
            // list and skips the rest of the loop, so its entity name is not collected.
            boolean verifySignSetting = WfCommonUtil.getBooleanValueFromJson(valueFromMapJson, "dataSignedVerify");
            boolean signSetting = WfCommonUtil.getBooleanValueFromJson(valueFromMapJson, "dataSignedAdd");
            if (!verifySignSetting && !signSetting) {
                signInfoForBatch.addNoSignTaskIds(taskId);
                continue;
            }
            String entityNumberStr = dynamicObject.getString("entitynumber");
            String entityNameStr = dynamicObject.getString("entityname");

            entityNames.add(entityNameStr);

            // check sign in same form
            if (null == signInfoForBatch.getEntityNumber()) {
                // The first task that needs signing fixes the batch entity number used later for
                // verifying and loading documents.
                signInfoForBatch.setEntityNumber(entityNumberStr);
            }
            // Any later task with a different entity number clears the same-entity flag, and once
            // cleared the flag is never set back to true.
            if (signInfoForBatch.isSignForSameEntity()
                    && !signInfoForBatch.getEntityNumber().equals(entityNumberStr)) {
                signInfoForBatch.setSignForSameEntity(false);
            }

            String businessKey = dynamicObject.getString("businesskey");
            // The bill number is kept per business key so that failure messages can name the bill.
            // Tasks sharing a business key map to the same bill.
            signInfoForBatch.putBusinessAndBillnoMapping(businessKey, billNo);
            signInfoForBatch.putTaskId2BillNo(null == taskId ? "" : taskId.toString(), billNo);

            // A task can fall in both the verify and the sign group when both control flags are
            // set.
            if (verifySignSetting) {
                signInfoForBatch.putVerifySignTask(businessKey, taskId);
            }

            if (signSetting) {
                signInfoForBatch.putSignTask(businessKey, taskId);
            }
        }

        signInfoForBatch.setEntityNames(new ArrayList<>(entityNames));
        // totalCount counts every requested id, including no-sign tasks and ids the query did not
        // return.
        view.getPageCache().put("totalCount", String.valueOf(taskids.length));
        return signInfoForBatch;
    }

    /**
     * Returns true only for a non-empty control JSON object whose field value, as a string, parses
     * as true (case-insensitively). A missing field, a null value or text such as "yes" gives
     * false.
     */
    public static boolean isControlSetting(String control, String field) {
        if (null == control || control.isEmpty()) {
            return false;
        }
        Map<String, Object> controlMap = (Map<String, Object>) SerializationUtils.fromJsonString(control, Map.class);
        if (null == controlMap || controlMap.isEmpty()) {
            return false;
        }
        Object value = controlMap.get(field);
        if (null == value)
            return false;
        return Boolean.parseBoolean(value.toString());
    }

    /**
     * verify signs for batch
     *
     * @param signInfoForBatch signInfoForBatch
     * @param failList failList
     */
    public static void verifySignsForBatch(SignInfoForBatch signInfoForBatch, List<String> failList) {
        // Does nothing when no task requested verification, leaving failList unchanged.
        if (!signInfoForBatch.isNeedVerifySignTask()) {
            return;
        }
        Map<String, List<Long>> verifySignMapping = signInfoForBatch.getVerifySignTask();
        List<Object> businessKeys = verifySignMapping.keySet().stream().collect(Collectors.toList());
        logger.debug(
                "SignServiceUtil.verifySignsForBatch() entityNumber: " + signInfoForBatch.getEntityNumber() + ";businessKeys: " + businessKeys);
        // All business keys are verified in one call against the batch entity number recorded by
        // collectionData.
        Map<Object, VerifySignInfo> verifyResult =
                SignServiceHelper.verifySignByIds(signInfoForBatch.getEntityNumber(), businessKeys);
        Iterator<Map.Entry<Object, VerifySignInfo>> ite = verifyResult.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<Object, VerifySignInfo> entry = ite.next();
            VerifySignInfo verifySignInfo = entry.getValue();
            logger.debug("SignServiceUtil.verifySignsForBatch() verifySignInfo : " + verifySignInfo + ";verifySignInfo.isSuccess(): " + verifySignInfo.isSuccess());
            if (verifySignInfo.isSuccess()) {
                continue;
            }
            // Result keys are turned into strings because the verify mapping and the bill-number
            // mapping are keyed by business key strings.
            String businessKey = String.valueOf(entry.getKey());
            logger.debug(
                    "SignServiceUtil.verifySignsForBatch() businessKey : " + businessKey);
            List<Long> verifySignTaskIds = verifySignMapping.get(businessKey);
            if (verifySignTaskIds != null && verifySignTaskIds.size() > 0) {
                // One message is added per task under the failing business key. Two tasks on bill
                // B1 with message "invalid" therefore add "[B1]invalid" twice.
                for (int i = 0; i < verifySignTaskIds.size(); i++) {
                    failList.add(
                            String.format("[%s]%s", signInfoForBatch.getBusinessAndBillnoMapping().get(businessKey),
                                    verifySignInfo.getMessage()));
                }
            }
            // The failing key's tasks are dropped from the batch so that signForBatch does not
            // sign them.
            signInfoForBatch.removeTask(businessKey);
        }
        logger.debug(
                "SignServiceUtil.verifySignsForBatch() failList : " + failList);
    }

    /**
     * sign for batch
     *
     * @param signInfoForBatch signInfoForBatch
     * @param signScheme signScheme
     * @param failList failList
     */
    public static boolean signForBatch(SignInfoForBatch signInfoForBatch, SignScheme signScheme,
            SignOperateCallback signOperateCallback, List<String> failList, IFormView view) {
        // Returns true only after the sign command succeeded and the state was cached; every other
        // path returns false.
        if (!signInfoForBatch.isNeedSignTask()) {
            return false;
        }
        List<Object> businessKeys = signInfoForBatch.getSignTask().keySet().stream().collect(Collectors.toList());
        boolean clearPin = getClearPin(signScheme);
        logger.debug("SignServiceUtil.signForBatch clearPin:" + clearPin);

        // Documents are loaded for every business key still in the sign group, after verification
        // failures have been removed.
        DynamicObjectCollection docs = getSignDocs(signInfoForBatch.getEntityNumber(), businessKeys);
        // set option
        setSignOperateCallbackOption(signOperateCallback);
        logger.debug("SignServiceUtil.signForBatch businessKeys:" + businessKeys);
        SignCommandParam signParam = new SignCommandParam(signInfoForBatch.getEntityNumber(), docs, signOperateCallback,
                clearPin, false);
        SignCommandResult signResult = SignServiceHelper.sendClientSignCommand(signParam);
        List<Object> needPkIds = signResult.getNeedPkIds();
        logger.debug("SignServiceUtil.signForBatch signResult needPkIds:" + needPkIds);
        // An empty needPkIds means no document needs a new signature, so the method returns before
        // moving the not-needed ones.
        if (null == needPkIds || needPkIds.isEmpty()) {
            return false;
        }

        // signing data
        List<Object> notNeedPkIds = signResult.getNotNeedPkIds();
        logger.debug("SignServiceUtil.signForBatch signResult notNeedPkIds:" + notNeedPkIds);
        // Documents the sign service reports as not needing a signature have their tasks moved to
        // the no-sign list before their key is removed from the batch.
        for (Object pkId : notNeedPkIds) {
            String businessKey = String.valueOf(pkId);
            signInfoForBatch.getNoSignTaskIds().addAll((Collection) signInfoForBatch.getSignTask().get(businessKey));
            signInfoForBatch.removeTask(businessKey);
        }
        logger.debug("SignServiceUtil.signForBatch signResult notNeedPkIds noSignTaskIds:" + signInfoForBatch.getNoSignTaskIds());

        OperationResult opResult = signResult.getOperationResult();
        logger.info(
                "SignServiceUtil.signForBatch opResult:" + opResult + ";opResult.isSuccess(): " + opResult.isSuccess());
        // On success the remaining batch and the fail list so far are serialized into the page
        // cache under "signInfoForBatch" and "failList", and a loading mask is shown.
        if (opResult.isSuccess()) {
            showLoading(view, ResManager.loadKDString("批量添加数字签名中。", "SignServiceUtil_02", "bos-wf-formplugin", new Object[0]), true);
            Map<String, String> cacheMap = new HashMap<>();
            cacheMap.put("signInfoForBatch", SerializationUtils.toJsonString(signInfoForBatch));
            cacheMap.put("failList", SerializationUtils.toJsonString(failList));
            view.getPageCache().put(cacheMap);
            return true;
        }
        StringBuilder failMsg = null;
        // On failure each document that needed signing is removed from the batch and adds one
        // "[billno]message" entry carrying the operation's message.
        for (Object pkId : needPkIds) {
            String businessKey = String.valueOf(pkId);
            signInfoForBatch.removeTask(businessKey);
            failMsg = new StringBuilder();
            failMsg
                    .append("[")
                    .append(signInfoForBatch.getBusinessAndBillnoMapping().get(businessKey))
                    .append("]")
                    .append(opResult.getMessage());
            failList.add(failMsg.toString());
        }
        logger.debug("SignServiceUtil.signForBatch failList :" + failList);
        return false;
    }

    /**
     * set sign option
     *
     * @param signOperateCallback signOperateCallback
     */
    public static void setSignOperateCallbackOption(SignOperateCallback signOperateCallback) {
        // The option variables are set on the callback before the sign command is built, because
        // signForBatch passes this callback into SignCommandParam.
        OperateOption options = OperateOption.create();
        options.setVariableValue("isStrict", "false");
        options.setVariableValue("signCallbackFlag", "true");
        options.setVariableValue("signFirstSave", "false");
        options.setVariableValue("isStrict", "false");
        signOperateCallback.setOption(options);
    }

    public static void showLoading(IFormView view, String msg, boolean visible) {
        // Sends a setPageLoading action to the client for this page with the text, the default
        // loading type and the visibility flag; passing false hides the mask.
        HashMap<String, Object> paraMap = new HashMap<>(4);
        paraMap.put("text", msg);
        paraMap.put("type", LoadingType.Default.getType());
        paraMap.put("visible", visible);
        paraMap.put("pageId", view.getPageId());
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.addAction("setPageLoading", paraMap);
    }
}
