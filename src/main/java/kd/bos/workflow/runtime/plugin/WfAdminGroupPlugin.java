/*
 * Form plugin for creating or editing one workflow data-admin group record ("wf_admin_group").
 * afterBindData prepares the form in one of two ways. On add-new it fills defaults and the parent
 * reference. On edit it caches the old name and description and hides the save-and-authorize
 * button. click serves both save buttons: it checks permission (for save-and-authorize),
 * validates, then either updates the existing record or creates a child under the parent and marks
 * the parent as non-leaf. After that it writes a change log by comparing against the cached
 * values, hands the result back to the parent view and closes. The change log step depends on the
 * page cache filled in afterBindData.
 */
package kd.bos.workflow.runtime.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Button;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.service.WfAdminGroupService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class WfAdminGroupPlugin extends AbstractWorkflowPlugin {

    /**
     * Used for locking lookups of group rows and for the number-uniqueness check.
     */
    private final WfAdminGroupService wfAdminGroupService = ServiceFactory.getService(WfAdminGroupService.class);

    private static final String FID = "id";

    private static final String FTYPE = "type";

    private static final String GROUP_NAME = "groupname";

    private static final String NUMBER = "number";

    private static final String MODIFIER_ID = "modifierid";

    private static final String CREATOR_ID = "creatorid";

    private static final String MODIFY_DATE = "modifydate";

    private static final String CREATE_DATE = "createdate";

    private static final String IF_LEFT = "ifleft";

    private static final String LEVEL = "level";

    private static final String PARENT_ID = "parentid";

    private static final String DESCRIPTION = "description";
    private static final String ORG_SYNC_SUP = "orgsyncsup";

    private static final String APP_SYNC_SUP = "appsyncsup";

    private static final String ORG_USE_STATUS = "orgusestatus";

    private static final String APP_USE_STATUS = "appusestatus";

    private static final String BUTTON_SAVE = "buttonsave";

    /**
     * Log type passed to BaseChangeLogsUtil.addBaseLog for every change log written here.
     */
    private static final String LOG_TYPE_ADMIN_GROUP = "adminGroup";

    private static final String ORG_VIEW_TYPE = "orgviewtype";

    private static final String BUTTON_SAVE_AND_SYNC = "buttonsaveandauth";

    /**
     * Permission item id passed to checkPermission for the save-and-authorize button.
     */
    private static final String PERMISSION_GROUP_AUTH = "5+C=D1Z8CT+N";

    @Override
    public void registerListener(EventObject e) {
        // Both buttons must be registered so that click receives their events.
        this.addClickListeners(new String[]{BUTTON_SAVE, BUTTON_SAVE_AND_SYNC});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Assumes the form was opened with a BaseShowParameter; the same cast is repeated in
        // click.
        BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        BillOperationStatus status = baseShowParameter.getBillStatus();
        if (BillOperationStatus.ADDNEW.equals(status)) {
            getModel().setValue("creatorid", RequestContext.get().getCurrUserId());
            getModel().setValue(GROUP_NAME, null);
            getModel().setValue(DESCRIPTION, null);
            // Shows localized placeholder text rather than a real number. The real number is
            // produced on save from the parent group by WfDataAdminUtils.getNewNumber.
            getModel().setValue(NUMBER, ResManager.loadKDString("由系统自动生成", "WfAdminGroupPlugin_12", "bos-wf-formplugin",
                    new Object[0]));
            getModel().setValue(PARENT_ID, baseShowParameter.getCustomParam(PARENT_ID));
            // Resets the changed flag so these programmatic defaults do not mark the form as
            // modified.
            getModel().setDataChanged(false);

        } else {
            // Snapshots the name and description as loaded. addChangeLog and getViewGroupArray
            // later compare against these to decide whether to log and what to write.
            getPageCache().put("oldGroupName", getModel().getValue(GROUP_NAME).toString());
            getPageCache().put("oldDescription", getModel().getValue(DESCRIPTION).toString());
            // On edit only plain save is offered; save-and-authorize is available only when
            // creating.
            getView().setVisible(false, new String[]{BUTTON_SAVE_AND_SYNC});
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        boolean isSaveAndAuth = StringUtils.equals(BUTTON_SAVE_AND_SYNC, button.getKey());
        if (StringUtils.equals(BUTTON_SAVE, button.getKey()) || isSaveAndAuth) {

            // Only the save-and-authorize button needs this permission; plain save skips the check
            // entirely.
            if (isSaveAndAuth && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac",
                    "wf_admin_user", PERMISSION_GROUP_AUTH)) {
                getView().showTipNotification(ResManager.loadKDString("无“流程数据管理”的“分组授权”权限，请联系管理员。"
                        , "WfAdminTreeListPlugin_30", "bos-wf-formplugin", new Object[0]));
                return;

            }

            // Errors from both validations are collected into one list so they are shown together
            // in one result dialog.
            List<String> errMsgList = new ArrayList<>(checkField());
            BaseShowParameter parameter = (BaseShowParameter) getView().getFormShowParameter();
            // Number uniqueness is checked only when the form status is add-new. On edit the
            // number is never changed, so there is nothing to check.
            if (OperationStatus.ADDNEW.equals(parameter.getStatus())) {
                String checkCodeMsg = checkCodeUni();
                if (StringUtils.isNotBlank(checkCodeMsg)) {
                    errMsgList.add(checkCodeUni());
                }
            }

            if (CollectionUtils.isNotEmpty(errMsgList)) {
                String titleStr = ResManager.loadKDString("“数据管理分组”保存失败。",
                        "WfAdminGroupPlugin_5", "bos-wf-formplugin", new Object[0]);
                WfDataAdminUtils.showOperationResult(errMsgList, getView(), titleStr, true);
                return;
            }

            try {
                Object id = parameter.getPkId();
                // With no parent reference the id becomes 0. Otherwise the id is read from
                // "parentid_id", the referenced row's id. For example, a parent row with id 123
                // gives parentId 123.
                Long parentId = (getModel().getValue(PARENT_ID) == null) ? 0L
                        : Long.parseLong(getModel().getValue(PARENT_ID + "_id").toString());
                // Save-and-authorize is refused when WfDataAdminUtils.isNoRange reports that the
                // parent group has no data-control range. The exception is a parentId of 100000,
                // which skips this refusal.
                if (isSaveAndAuth && WfDataAdminUtils.isNoRange(parentId) && parentId != 100000) {
                    getView().showTipNotification(ResManager.loadKDString("无法分组授权。当前分组的上级分组数据管控范围为空，请先配置上级分组数据管控范围。"
                            , "WfAdminTreeListPlugin_31", "bos-wf-formplugin", new Object[0]));
                    return;
                }

                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("wf_admin_group");
                DynamicObject groupInfo = new DynamicObject(mainEntityType);

                // A non-empty primary key means edit. The row is reloaded through
                // getGroupInfoByPkIdForUpdate, and a null result means it no longer exists, so the
                // save stops with a refresh hint.
                if (WfUtils.isNotEmptyString(id)) {
                    groupInfo = wfAdminGroupService.getGroupInfoByPkIdForUpdate(Long.parseLong(id.toString()));
                    if (Objects.isNull(groupInfo)) {
                        // 数据已不存在，请刷新页面。
                        getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。",
                                "WfAdminGroupPlugin_11", "bos-wf-formplugin", new Object[0]));
                        return;
                    }

                    // Editing changes only the name, description, modifier and modify date. The
                    // number, parent, level and flags stay as stored.
                    groupInfo.set(GROUP_NAME, getModel().getValue(GROUP_NAME));
                    groupInfo.set(DESCRIPTION, getModel().getValue(DESCRIPTION));
                    groupInfo.set(MODIFIER_ID, RequestContext.get().getCurrUserId());
                    groupInfo.set(MODIFY_DATE, new Date());
                    SaveServiceHelper.update(groupInfo);
                } else {
                    // Creation needs the parent row. It supplies the number, level, org view type
                    // and use-status flags, so a missing parent aborts the save.
                    DynamicObject parentGroupInfo = wfAdminGroupService.getGroupInfoByPkIdForUpdate(parentId);
                    if (Objects.isNull(parentGroupInfo)) {
                        // 数据已不存在，请刷新页面。
                        getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。",
                                "WfAdminGroupPlugin_11", "bos-wf-formplugin", new Object[0]));
                        return;
                    }
                    groupInfo.set(NUMBER, WfDataAdminUtils.getNewNumber(parentGroupInfo));
                    // A new group always starts with type "0" and both sync flags "0".
                    groupInfo.set(FTYPE, "0");
                    groupInfo.set(ORG_SYNC_SUP, "0");
                    groupInfo.set(APP_SYNC_SUP, "0");
                    groupInfo.set(GROUP_NAME, getModel().getValue(GROUP_NAME));
                    groupInfo.set(DESCRIPTION, getModel().getValue(DESCRIPTION));
                    groupInfo.set(CREATOR_ID, RequestContext.get().getCurrUserId());
                    groupInfo.set(MODIFIER_ID, RequestContext.get().getCurrUserId());
                    groupInfo.set(ORG_VIEW_TYPE, parentGroupInfo.getString(ORG_VIEW_TYPE));
                    // The org and app use statuses are inherited from the parent, and a null value
                    // on the parent becomes false.
                    groupInfo.set(ORG_USE_STATUS, parentGroupInfo.get(ORG_USE_STATUS) != null ? parentGroupInfo.getBoolean(ORG_USE_STATUS) : false);
                    groupInfo.set(APP_USE_STATUS, parentGroupInfo.get(APP_USE_STATUS) != null ? parentGroupInfo.getBoolean(APP_USE_STATUS) : false);
                    groupInfo.set(PARENT_ID, parentId);
                    groupInfo.set(CREATE_DATE, new Date());
                    groupInfo.set(MODIFY_DATE, new Date());
                    // A new group starts as a leaf one level below its parent. For example, a
                    // parent at level 2 gives a child at level 3.
                    groupInfo.set(IF_LEFT, true);
                    groupInfo.set(LEVEL, parentGroupInfo.getInt(LEVEL) + 1);
                    SaveServiceHelper.save(new DynamicObject[]{groupInfo});

                    // The parent now has a child, so it is no longer a leaf. It is updated after
                    // the child has been saved.
                    parentGroupInfo.set(IF_LEFT, false);
                    SaveServiceHelper.update(parentGroupInfo);

                }
                // Runs before the data is returned. Failures inside addChangeLog are caught and
                // logged there, so a log error does not stop the close.
                addChangeLog(groupInfo, parameter.getStatus());
                Map<String, Object> returnData = new HashMap<>();
                returnData.put(GROUP_NAME, groupInfo.get(GROUP_NAME));
                returnData.put(FID, groupInfo.get(FID));
                returnData.put(PARENT_ID, String.valueOf(parentId));
                // Tells the caller which button was used so it can continue, for example to the
                // authorization step. The parent id is passed as a string.
                returnData.put("isSaveAndAuth", isSaveAndAuth);
                getView().returnDataToParent(returnData);
                // The changed flag is cleared before closing so the close does not see the form as
                // having unsaved edits.
                getModel().setDataChanged(false);
                getView().close();
                return;
            } catch (Exception e) {
                logger.error("流程数据管理员保存失败, e = ", e);
                getView().showErrorNotification(ResManager.loadKDString("“数据管理分组”保存失败。",
                        "WfAdminGroupPlugin_5", "bos-wf-formplugin", new Object[0]));
            }

        }

    }


    /**
     * Builds the one-element JSON array used as change log detail. The element holds the current
     * group name and a localized "groupChangeDetail" text. Add-new gives "新增<name>". Edit gives a
     * header naming the old name, then a clause for a name change, a description change, or both.
     * For example, renaming "A" to "B" with the description unchanged yields "修改A：修改【名称】B；". When
     * neither field changed, only the header is produced, but addChangeLog skips that case.
     */
    private JSONArray getViewGroupArray(OperationStatus operationStatus) {
        JSONArray arr = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put(GROUP_NAME, getModel().getValue(GROUP_NAME).toString());
        ILocaleString detail = new LocaleString();
        if (operationStatus.equals(OperationStatus.ADDNEW)) {
            String detailStr = String.format(ResManager.loadKDString("新增%s", "WfAdminGroupPlugin_7", "bos-wf-formplugin",new Object[0])
                                            , getModel().getValue("groupname").toString());
            BaseChangeLogsUtil.mulitLangAppendString(detail, detailStr);
        } else if (operationStatus.equals(OperationStatus.EDIT)) {
            String detailStr = String.format(ResManager.loadKDString("修改%s：", "WfAdminGroupPlugin_8", "bos-wf-formplugin",new Object[0])
                                            , getPageCache().get("oldGroupName"));
            BaseChangeLogsUtil.mulitLangAppendString(detail, detailStr);

            if (!StringUtils.equals(getModel().getValue(GROUP_NAME).toString(), getPageCache().get("oldGroupName"))) {
                if (!StringUtils.equals(getModel().getValue(DESCRIPTION).toString(),
                        getPageCache().get("oldDescription"))) {
                    BaseChangeLogsUtil.mulitLangAppendString(detail,
                            String.format(ResManager.loadKDString("修改【名称】%1$s，修改【描述】%2$s；","WfAdminGroupPlugin_14",
                                            "bos-wf-formplugin",new Object[0])
                                            , getModel().getValue(GROUP_NAME).toString()
                                            , getModel().getValue(DESCRIPTION).toString()));
                } else {
                    BaseChangeLogsUtil.mulitLangAppendString(detail,
                            String.format(ResManager.loadKDString("修改【名称】%s；","WfAdminGroupPlugin_15","bos-wf-formplugin",new Object[0])
                                            , getModel().getValue(GROUP_NAME).toString()));
                }
            } else {
                if (!StringUtils.equals(getModel().getValue(DESCRIPTION).toString(),
                        getPageCache().get("oldDescription"))) {
                    BaseChangeLogsUtil.mulitLangAppendString(detail,
                            String.format(ResManager.loadKDString("修改【描述】%s；","WfAdminGroupPlugin_16", "bos-wf-formplugin",new Object[0])
                                            , getModel().getValue(DESCRIPTION).toString()));
                }
            }
        }
        obj.put("groupChangeDetail", detail);
        arr.add(obj);
        return arr;
    }

    /**
     * Skips logging when an edit left both the name and the description equal to the cached
     * originals. The detail supplier is a lambda, so getViewGroupArray runs only if addBaseLog
     * calls it. groupInfo must carry its id by now, which holds after update or save.
     */
    private void addChangeLog(DynamicObject groupInfo, OperationStatus operationStatus) {

        if (OperationStatus.EDIT.equals(operationStatus)
                && StringUtils.equals(getModel().getValue(GROUP_NAME).toString(), getPageCache().get("oldGroupName"))
                && StringUtils.equals(getModel().getValue(DESCRIPTION).toString(),
                getPageCache().get("oldDescription"))) {
            return;
        }

        try {
            BaseChangeLogsUtil.addBaseLog(getView(), LOG_TYPE_ADMIN_GROUP
                    , "wf_admin_group", groupInfo.get(FID).toString()
                    , () -> getViewGroupArray(operationStatus));

        } catch (Exception e) {
            logger.error("addChangeLog_记录管理员分组操作日志发生异常, e = ", e);
        }

    }

    /**
     * 必填项校验
     */
    private List<String> checkField() {
        // Returns an empty list when the name is present; otherwise it holds one localized message
        // saying that the name may not be blank.
        List<String> resultList = new ArrayList<>();
        String groupName = getModel().getValue(GROUP_NAME).toString();

        if (StringUtils.isBlank(groupName)) {

            resultList.add(ResManager.loadKDString("流程数据管理分组“名称”不允许为空。", "WfAdminGroupPlugin_3","bos-wf-formplugin", new Object[0]));
        }
        return resultList;
    }

    /**
     * 校验编码唯一性
     */
    private String checkCodeUni() {
        // Returns the localized "number must not repeat" message when the service reports that the
        // number is already used, and null otherwise. The caller treats a blank or null result as
        // passing.
        String number = getModel().getValue(NUMBER).toString();
        if (!wfAdminGroupService.isNumberUni(number)) {
            // 流程数据管理分组“编码”不允许重复。
            return ResManager.loadKDString("流程数据管理分组“编码”不允许重复。", "WfAdminGroupPlugin_1", "bos-wf-formplugin",new Object[0]);
        }
        return null;
    }

}
