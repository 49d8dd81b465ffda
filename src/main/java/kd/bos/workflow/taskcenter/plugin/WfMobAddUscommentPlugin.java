/*
 * A mobile form that takes a single approval comment typed into the approvalmsg field. The confirm
 * show parameter decides which of two buttons is visible. The addnew path validates the text,
 * saves it as a new wf_usapprovalcomm record for the current user and the given auditType, and
 * returns the saved id and name. The confirm path validates the text and only returns it, with the
 * row number it was opened for, without saving. Both paths run checkMsgValue first and close the
 * form only when it passes.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

public class WfMobAddUscommentPlugin extends AbstractWorkflowPlugin {

    private static final String ADDNEW = "addnew";
    private static final String CONFIRM = "confirm";
    private static final String MSG_APPROVAL = "approvalmsg";
    @Override
    public void afterCreateNewData(EventObject e){
        // The initial text comes from the show parameter of the same key, so an edited comment can
        // be passed in.
        Object approvalmsg = getView().getFormShowParameter().getCustomParam(MSG_APPROVAL);
        getModel().setValue(MSG_APPROVAL,approvalmsg);
        Object confirm=getView().getFormShowParameter().getCustomParam(CONFIRM);
        // A null confirm parameter counts as false, which shows addnew and hides confirm.
        if(confirm!=null&&(boolean)confirm){
            getView().setVisible(Boolean.FALSE,ADDNEW);
            getView().setVisible(Boolean.TRUE, CONFIRM);
        }else{
            getView().setVisible(Boolean.TRUE,ADDNEW);
            getView().setVisible(Boolean.FALSE, CONFIRM);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[] { ADDNEW,CONFIRM });
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (ADDNEW.equals(key)) {
            OrmLocaleValue msgValue = (OrmLocaleValue)getModel().getValue(MSG_APPROVAL);
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            String auditType = (String)params.get("auditType");
            // Only the approve, reject and terminate decision types may store common comments; any
            // other or blank auditType shows a notification and leaves the form open.
            if(StringUtils.isNotBlank(auditType) && ("approve".equals(auditType) || "reject".equals(auditType) || "terminate".equals(auditType))){
                boolean checkMsgValue = checkMsgValue(msgValue);
                if(!checkMsgValue){
                    return;
                }

                long currUserId = RequestContext.get().getCurrUserId();
                QFilter createId = new QFilter("createid", "=", currUserId);
                QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
                QFilter[] qFilters = new QFilter[] { createId, decisiontype };
                DynamicObjectCollection query = QueryServiceHelper.query("wf_usapprovalcomm", "id", qFilters);
                DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("wf_usapprovalcomm");
                // The new record is numbered after the user's existing ones for this type: with 3
                // stored records it gets seqnum 4, and with none it gets 1.
                if (query!=null&&query.size()>0){
                    relation.set("seqnum",query.size()+1);
                }else {
                    relation.set("seqnum",1);
                }
                relation.set("createid", currUserId);
                relation.set("name", msgValue);
                relation.set("decisiontype", auditType);
                DynamicObject[] save = (DynamicObject[])SaveServiceHelper.save(new DynamicObject[] { relation });
                Map<String,Object> returnData = new HashMap<>();
                // The id and name are added only when the save returns an object; otherwise the
                // parent receives an empty map.
                if(save!=null&&save[0]!=null){
                    returnData.put("id", save[0].getLong("id"));
                    returnData.put("name", save[0].get("name"));
                }

                getView().returnDataToParent(returnData);
                getView().close();
            }else{
                getView().showSuccessNotification(ResManager.loadKDString("该决策项的场景不能保存常用审批意见", "ApprovalPageAuditCommentPlugin_6", "bos-wf-formplugin", new Object[0]));
            }

        }else if (CONFIRM.equals(key)) {
            OrmLocaleValue msgValue = (OrmLocaleValue)getModel().getValue(MSG_APPROVAL);
            boolean checkMsgValue = checkMsgValue(msgValue);
            if(!checkMsgValue){
                return;
            }
            // row is optional and is echoed back unchanged so the parent can tell which entry the
            // edited text belongs to.
            Integer row = (Integer) getView().getFormShowParameter().getCustomParam("row");
            Map<String,Object> returnData = new HashMap<>();
            returnData.put("name",msgValue);
            if (row!=null){
                returnData.put("row",row);
            }
            getView().returnDataToParent(returnData);
            getView().close();
        }
    }

    /**
     * Returns false and shows a tip when the comment is missing or too long. The blank test uses
     * the whole value's toString, while the length test uses only the current-locale text. The
     * limit is 255 characters in a zh_CN session and 500 in any other, so a 300-character comment
     * passes in an English session but fails in zh_CN.
     */
    private boolean checkMsgValue(OrmLocaleValue msgValue){
        if(msgValue==null||StringUtils.isBlank(msgValue.toString())){
            getView().showTipNotification(ResManager.loadKDString("当前审批意见为空，请按要求填写后再保存。", "ApprovalPageAuditCommentPlugin_2",
                    "bos-wf-formplugin", new Object[0]));
            return false;
        }
        String localeValue = msgValue.getLocaleValue();
        Lang language = RequestContext.get().getLang();
        if (Lang.zh_CN.equals(language)) {
            if ((StringUtils.isNotBlank(localeValue)) && (localeValue.length() > 255)) {
                getView().showTipNotification(ResManager.loadKDString("常用审批意见不能超过255字符，请按要求填写。",
                        "ApprovalPageAuditCommentPlugin_4",
                        "bos-wf-formplugin", new Object[0]));
                return false;
            }
        } else {
            if ((StringUtils.isNotBlank(localeValue)) && (localeValue.length() > 500)) {
                getView().showTipNotification(ResManager.loadKDString("常用审批意见不能超过500字符，请按要求填写。",
                        "ApprovalPageAuditCommentPlugin_5",
                        "bos-wf-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }
}
