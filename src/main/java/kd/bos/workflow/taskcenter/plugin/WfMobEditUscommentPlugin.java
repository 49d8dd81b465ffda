/*
 * Lets a mobile user maintain their own list of frequently used approval comments for one decision
 * type, given by the "auditType" form parameter. On creation, saved comments are loaded into the
 * editable "user_entryentity" card list, or an empty-state prompt is shown instead. Read-only
 * system comments passed in "auditcommentList" fill "sys_entryentity". Adding and editing open the
 * "wf_mob_add_uscomment" floating form, whose returned map is applied in closedCallBack.
 * Move-up/move-down buttons are recoloured and enabled according to the selected card's position.
 * Save replaces every stored record for this user and type with the current rows.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

public class WfMobEditUscommentPlugin extends AbstractWorkflowPlugin implements RowClickEventListener {
    /**
     * Keys for the controls and entries used below; the methods repeat the literal strings rather
     * than these constants, so renaming a key means changing both.
     */
    private static final String USER_ENTRYENTITY = "user_entryentity";
    private static final String NAMEFLEX = "nameflex";
    private static final String CLOSECALLBACK_WF_MOB_ADD_USCOMMENT = "closecallback_wf_mob_add_uscomment";
    private static final String CLOSECALLBACK_WF_MOB_EIDT_USCOMMENT = "closecallback_wf_mob_eidt_uscomment";
    private static final String ADDNEW = "addnew";
    private static final String SAVE = "save";
    private static final String APPROVE_VECTORAP = "approve_vectorap";
    private static final String APPROVE_LABELAP = "approve_labelap";
    private static final String APPROVE_ADDNEW = "approve_addnew";
    private static final String MOVEUP = "moveup";
    private static final String MOVEDOWN = "movedown";
    private static final String SAVE_FLEXPANELAP = "save_flexpanelap";
    private static final String DELETEENTRY_CALL_BACK_CONFIRM = "deleteEntryCallBackConfirm";
    private static final String SYSFLEXPANELAP = "sysflexpanelap";
    private static final String SYS_ENTRYENTITY = "sys_entryentity";
    private static final String CARDENTRYFLEXPANELAP = "cardentryflexpanelap";

    public void afterCreateNewData(EventObject e) {
        long currUserId = RequestContext.get().getCurrUserId();
        String auditType = (String)this.getView().getFormShowParameter().getCustomParam("auditType");
        QFilter createId = new QFilter("createid", "=", currUserId);
        QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
        QFilter[] qFilters = new QFilter[]{createId, decisiontype};
        ORM orm = ORM.create();
        // Multi-language loading makes "name" come back as a locale value, which the edit form
        // later receives as "approvalmsg".
        orm.hint().setLoadMultiLang(true);
        // Ordering by seqnum shows rows in the order the last save wrote them, because save stores
        // each row's seq as seqnum.
        DynamicObjectCollection query = orm.query("wf_usapprovalcomm", "id,name", qFilters, "seqnum");
        // The empty-state controls are hidden first and are shown again only in the else branch
        // when the user has nothing saved.
        this.getView().setVisible(Boolean.FALSE, new String[]{"approve_vectorap", "approve_labelap", "approve_addnew"});
        if (query != null && query.size() > 0) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"user_entryentity", "addnew", "moveup", "movedown", "save_flexpanelap"});
            IDataModel model = this.getModel();
            // All rows are created up front so that each setValue index below already exists; for
            // example, 3 records give rows 0, 1 and 2, filled in query order.
            model.batchCreateNewEntryRow("user_entryentity", query.size());
            // Values are filled between beginInit and endInit so that they load as initial data of
            // the new form.
            model.beginInit();
            int index = 0;

            for(Iterator<DynamicObject> iterator = query.iterator(); iterator.hasNext(); ++index) {
                DynamicObject dynamicObject = iterator.next();
                model.setValue("name", dynamicObject.get("name"), index);
                // The database id is kept on the row, though save later rebuilds every record and
                // does not reuse it.
                model.setValue("id", dynamicObject.getLong("id"), index);
            }

            model.endInit();
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"approve_vectorap", "approve_labelap", "approve_addnew"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"user_entryentity", "addnew", "moveup", "movedown", "save_flexpanelap"});
        }

        // System-provided comments come from the caller as plain strings and go into a separate
        // entry that save never touches.
        List<String> auditcommentList = (List)this.getView().getFormShowParameter().getCustomParam("auditcommentList");
        if (auditcommentList != null && auditcommentList.size() > 0) {
            int size = auditcommentList.size();
            IDataModel model = this.getModel();
            model.batchCreateNewEntryRow("sys_entryentity", size);
            model.beginInit();

            for(int i = 0; i < size; ++i) {
                model.setValue("sysname", auditcommentList.get(i), i);
            }

            model.endInit();
        } else {
            // With no system comments, their whole panel is hidden, not shown empty.
            this.getView().setVisible(Boolean.FALSE, new String[]{"sysflexpanelap", "sys_entryentity"});
        }

        this.getView().updateView();
    }

    public void registerListener(EventObject e) {
        EntryGrid user_entryentity = (EntryGrid)this.getView().getControl("user_entryentity");
        // Only these controls get click handling here; moveup and movedown are not registered, so
        // this class touches them only through their colour and enabled state.
        user_entryentity.addRowClickListener(this);
        this.addClickListeners(new String[]{"nameflex", "addnew", "save", "approve_addnew", "cardentryflexpanelap"});
    }

    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        // Edit path: the current row's locale name and its index go to the add form with "confirm"
        // set, and the form's return map must carry "row" back so closedCallBack knows which row
        // to update.
        if ("nameflex".equals(key)) {
            Object name = this.getModel().getValue("name");
            EntryGrid approveEntryGrid = (EntryGrid)this.getView().getControl("user_entryentity");
            int[] row = approveEntryGrid.getEntryState().getSelectedRows();
            OrmLocaleValue localeValue = (OrmLocaleValue)name;
            FormShowParameter parameter_base = new MobileFormShowParameter();
            parameter_base.setFormId("wf_mob_add_uscomment");
            parameter_base.getOpenStyle().setShowType(ShowType.Floating);
            FormShowParameter parameter = this.getView().getFormShowParameter();
            String auditType = (String)parameter.getCustomParam("auditType");
            parameter_base.setCustomParam("auditType", auditType);
            parameter_base.setCustomParam("approvalmsg", localeValue);
            // Only the first selected row is used, so the edit applies to a single card.
            parameter_base.setCustomParam("row", row[0]);
            parameter_base.setCustomParam("confirm", true);
            parameter_base.setCaption(ResManager.loadKDString("编辑常用语", "WfMobEditUscommentPlugin_3", "bos-wf-formplugin", new Object[0]));
            CloseCallBack closeCallBack = new CloseCallBack(this, "closecallback_wf_mob_eidt_uscomment");
            parameter_base.setCloseCallBack(closeCallBack);
            this.getView().showForm(parameter_base);
        } else if (!"addnew".equals(key) && !"approve_addnew".equals(key)) {
            DynamicObjectCollection entity;
            int size;
            if ("cardentryflexpanelap".equals(key)) {
                CardEntry grid = (CardEntry)this.getControl("user_entryentity");
                int[] selectedRows = grid.getEntryState().getSelectedRows();
                entity = this.getModel().getEntryEntity("user_entryentity");
                // size is the last row index, not the row count; with 4 rows, tapping row 3 means
                // index equals size, so moveup is enabled and movedown disabled.
                size = entity.size() - 1;
                this.changeButton(selectedRows[0], size);
            }

            if ("save".equals(key)) {
                entity = this.getModel().getEntryEntity("user_entryentity");
                String auditType = (String)this.getView().getFormShowParameter().getCustomParam("auditType");
                long currUserId = RequestContext.get().getCurrUserId();
                DynamicObject relation;
                // Every row is checked before anything is deleted, so one empty name aborts the
                // save and leaves stored data untouched.
                if (entity != null && entity.size() > 0) {
                    for(size = 0; size < entity.size(); ++size) {
                        ILocaleString name = entity.get(size).getLocaleString("name");
                        if (WfUtils.isEmpty(name)) {
                            this.getView().showTipNotification(ResManager.loadKDString("请填写审批意见", "UsercommonapprocommPlugin_1", "bos-wf-formplugin", new Object[0]));
                            return;
                        }
                    }
                }

                // With a blank auditType nothing is deleted or saved and the view stays open.
                if (StringUtils.isNotBlank(auditType)) {
                    QFilter createId = new QFilter("createid", "=", currUserId);
                    QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
                    QFilter[] qFilters = new QFilter[]{createId, decisiontype};
                    // All existing records for this user and decision type are deleted first, so
                    // the save below replaces the whole list, including rows removed in the form.
                    DeleteServiceHelper.delete("wf_usapprovalcomm", qFilters);
                    if (entity != null && entity.size() > 0) {
                        DynamicObject[] dynamicObjects = new DynamicObject[entity.size()];

                        for(int i = 0; i < entity.size(); ++i) {
                            relation = BusinessDataServiceHelper.newDynamicObject("wf_usapprovalcomm");
                            relation.set("createid", currUserId);
                            relation.set("name", entity.get(i).getLocaleString("name"));
                            relation.set("decisiontype", auditType);
                            // The row's current seq becomes seqnum, which keeps the on-screen
                            // order for the next load.
                            relation.set("seqnum", entity.get(i).get("seq"));
                            dynamicObjects[i] = relation;
                        }

                        SaveServiceHelper.save(dynamicObjects);
                        this.getView().close();
                    } else {
                        // With no rows left, the delete above has already cleared the user's list,
                        // so closing is all that remains.
                        this.getView().close();
                    }
                }
            }

        } else {
            DynamicObjectCollection entity = this.getModel().getEntryEntity("user_entryentity");
            // Both the toolbar add and the empty-state add come here; at 20 or more rows a tip is
            // shown instead of opening the form.
            if (entity.size() >= 20) {
                this.getView().showTipNotification(ResManager.loadKDString("最多允许自定义20条常用审批意见，如需新增，请删除不需要的审批意见。", "UsercommonapprocommPlugin_2", "bos-wf-formplugin", new Object[0]));
            } else {
                FormShowParameter parameter_base = new MobileFormShowParameter();
                parameter_base.setFormId("wf_mob_add_uscomment");
                parameter_base.getOpenStyle().setShowType(ShowType.Floating);
                FormShowParameter parameter = this.getView().getFormShowParameter();
                String auditType = (String)parameter.getCustomParam("auditType");
                parameter_base.setCustomParam("auditType", auditType);
                // No "row" parameter is passed, which marks this as an add rather than an edit.
                parameter_base.setCustomParam("confirm", true);
                parameter_base.setCaption(ResManager.loadKDString("新增常用语", "WfMobEditUscommentPlugin_2", "bos-wf-formplugin", new Object[0]));
                CloseCallBack closeCallBack = new CloseCallBack(this, "closecallback_wf_mob_add_uscomment");
                parameter_base.setCloseCallBack(closeCallBack);
                this.getView().showForm(parameter_base);
            }

        }
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        if ("closecallback_wf_mob_add_uscomment".equals(e.getActionId())) {
            // A non-Map result, such as a cancelled form, is ignored and the list stays as it was.
            if (e.getReturnData() != null && e.getReturnData() instanceof Map) {
                Map<String, Object> data = (Map)e.getReturnData();
                // The view switches from the empty state to the list, which is needed when the
                // first comment is added from the empty-state button.
                this.getView().setVisible(Boolean.FALSE, new String[]{"approve_vectorap", "approve_labelap", "approve_addnew"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"user_entryentity", "addnew", "moveup", "movedown", "save_flexpanelap"});
                int index = this.getModel().createNewEntryRow("user_entryentity");
                this.getModel().setValue("name", data.get("name"), index);
                CardEntry grid = (CardEntry)this.getControl("user_entryentity");
                grid.selectCard(index);
                // The new row is appended last, so its index is also the last index; for the first
                // row, changeButton(0, 0) disables both move buttons.
                this.changeButton(index, index);
            }
        } else if ("closecallback_wf_mob_eidt_uscomment".equals(e.getActionId())) {
            if (e.getReturnData() != null && e.getReturnData() instanceof Map) {
                Map<String, Object> data = (Map)e.getReturnData();
                Integer row = (Integer)data.get("row");
                // Without a returned row index, the edit is dropped.
                if (row != null) {
                    this.getModel().setValue("name", data.get("name"), row);
                    this.getView().updateView("user_entryentity");
                    CardEntry grid = (CardEntry)this.getControl("user_entryentity");
                    DynamicObjectCollection entity = this.getModel().getEntryEntity("user_entryentity");
                    int size = entity.size() - 1;
                    grid.selectCard(row);
                    this.changeButton(row, size);
                }
            }

        }
    }

    /**
     * index is the selected row and size is the last row index. Row 0 disables moveup and turns it
     * grey, and also disables movedown when it is the only row. The last row disables movedown,
     * and any middle row enables both in the theme colour.
     */
    private void changeButton(int index, int size) {
        Map<String, Object> greyMap = new HashMap(2);
        greyMap.put("fc", "#666666");
        Map<String, Object> themeColorMap = new HashMap(2);
        themeColorMap.put("fc", "themeColor");
        if (index == 0) {
            this.getView().updateControlMetadata("movedown", themeColorMap);
            this.getView().setEnable(true, new String[]{"movedown"});
            this.getView().updateControlMetadata("moveup", greyMap);
            this.getView().setEnable(false, new String[]{"moveup"});
            // A single row, with index and size both 0, can move neither way, so movedown is
            // greyed again after being enabled above.
            if (size == 0) {
                this.getView().updateControlMetadata("movedown", greyMap);
                this.getView().setEnable(false, new String[]{"movedown"});
            }
        } else if (index == size) {
            this.getView().updateControlMetadata("moveup", themeColorMap);
            this.getView().setEnable(true, new String[]{"moveup"});
            this.getView().updateControlMetadata("movedown", greyMap);
            this.getView().setEnable(false, new String[]{"movedown"});
        } else {
            this.getView().updateControlMetadata("moveup", themeColorMap);
            this.getView().updateControlMetadata("movedown", themeColorMap);
            this.getView().setEnable(true, new String[]{"moveup", "movedown"});
        }

    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        // Every operation of type Donothing on this form is treated as a delete request and first
        // asks the user to confirm.
        if (args.getSource() instanceof Donothing) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("deleteEntryCallBackConfirm", this);

            // The operation key is kept in the page cache for the life of the page.
            this.getPageCache().put("operateKey", operate.getOperateKey());
            this.getView().showConfirm(ResManager.loadKDString("确认删除吗?", "WfMobEditUscommentPlugin_1", "bos-wf-formplugin", new Object[0]), null, null, MessageBoxOptions.OKCancel, null, confirmCallBackListener, null, null);
        }

    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Only an OK answer to this form's own delete prompt removes rows; other confirm callbacks
        // only reach the superclass call above.
        if ("deleteEntryCallBackConfirm".equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            CardEntry grid = (CardEntry)this.getView().getControl("user_entryentity");
            int[] rows = grid.getEntryState().getSelectedRows();
            // Every selected row is deleted, not just the first one.
            this.getModel().deleteEntryRows("user_entryentity", rows);
            // The card selection is cleared, so no row is selected after the delete and both move
            // buttons are reset to enabled in the theme colour.
            grid.selectCard(-1);
            Map<String, Object> themeColorMap = new HashMap(2);
            themeColorMap.put("fc", "themeColor");
            this.getView().updateControlMetadata("moveup", themeColorMap);
            this.getView().updateControlMetadata("movedown", themeColorMap);
            this.getView().setEnable(true, new String[]{"moveup", "movedown"});
        }

    }
}
