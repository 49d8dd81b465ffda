/*
 * Fills a single-grid picker of common approval comments and hands the chosen one back to the
 * calling view. afterCreateNewData builds the rows in one of two ways. When no comment list is
 * passed, it uses enabled base data of the requested decision type. Otherwise it uses the passed
 * list, filtered against the current decision number. registerListener and afterBindData wire the
 * grid and focus its first row, and entryRowClick returns the picked row's id and text to the
 * parent as a one-entry map and closes the form.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;

public class CommonApprovalCommentPlugin extends AbstractFormPlugin implements RowClickEventListener {

    private static final String ENTRYENTITY = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        // Registers for row clicks so that picking a comment reaches entryRowClick.
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // Passed comments are JSON objects read by the keys decision, basedataid and id; a null or
        // empty list switches to loading comments straight from base data.
        List<JSONObject> auditComments = (List<JSONObject>) this.getView().getFormShowParameter().getCustomParam("auditComments");
        IDataModel model = this.getModel();
        if (auditComments == null || auditComments.size() == 0) {
            // Stays true, and the empty-list tip is shown, when base data loading is switched off
            // or finds no enabled comment of this decision type.
            boolean emptyComments = Boolean.TRUE;
            if (WfConfigurationUtil.enableGetCommentFromBasedata()) {
                String auditType = (String) this.getView().getFormShowParameter().getCustomParam("auditType");
                QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
                QFilter qEnable = new QFilter("enable", "=", true);
                ORM orm = ORM.create();
                // Loads the name in every language, so the cell receives a full locale string.
                orm.hint().setLoadMultiLang(true);
                DynamicObjectCollection dynamicObjects = orm.query("wf_commonauditcommenttree", "id,name", new QFilter[] { qDecisionType, qEnable });
                // Query row i becomes entry row i, which relies on the entry being empty before
                // this loop.
                for (int i = 0; i < dynamicObjects.size(); i++) {
                    model.createNewEntryRow(ENTRYENTITY);
                    ILocaleString auditName = (ILocaleString) dynamicObjects.get(i).getLocaleString("name");
                    model.setValue("auditcomments_content", auditName, i);
                    model.setValue("id", dynamicObjects.get(i).get("id"), i);
                }
                emptyComments = dynamicObjects.size() == 0;
            }
            if (emptyComments) {
                this.getView().showTipNotification(ResManager.loadKDString("列表数据不能为空。", "CommonApprovalCommentPlugin_1", "bos-wf-formplugin", new Object[0]));
            }
        } else {
            String auditNumber = (String) this.getView().getFormShowParameter().getCustomParam("auditNumber");
            List<JSONObject> realAuditComments = new ArrayList<>(auditComments.size());
            String content = (String) this.getView().getFormShowParameter().getCustomParam("content");
            List<JSONObject> decisionOptions = SerializationUtils.fromJsonStringToList(content, JSONObject.class);
            for (int i = 0; i < auditComments.size(); i++) {
                JSONObject comment = auditComments.get(i);
                String decisionStr = (String) comment.get("decision");
                // A comment with no decision list applies to every approve option: with options
                // numbered A1 and A2 the string becomes "A1,A2,", and split drops the trailing
                // empty piece.
                if (WfUtils.isEmpty(decisionStr)) {
                    StringBuilder decisionsSB = new StringBuilder();
                    for (JSONObject decisionOption : decisionOptions) {
                        if ("approve".equals(decisionOption.get("auditType"))) {
                            decisionsSB.append(decisionOption.get("number")).append(',');
                        }
                    }
                    decisionStr = decisionsSB.toString();
                }

                String[] decisions = decisionStr.split(",");
                for (int j = 0; j < decisions.length; j++) {
                    // A comment is kept once per decision equal to auditNumber, so a list naming
                    // that number twice adds it twice; a blank auditNumber keeps nothing.
                    if (WfUtils.isNotEmpty(auditNumber) && auditNumber.equals(decisions[j]) && null != comment) {
                        realAuditComments.add(comment);
                    }
                }
            }

            if (realAuditComments != null && realAuditComments.size() > 0) {
                // index counts only rows actually created, so a comment whose base data record is
                // not found leaves no gap in the entry.
                int index = 0;
                for (int i = 0; i < realAuditComments.size(); i++) {
                    JSONObject realAuditComment = realAuditComments.get(i);
                    if (null != realAuditComment) {
                        // The displayed text comes from the base data name, not from the JSON, so
                        // a comment without a loadable record is dropped.
                        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(realAuditComment.getLong("basedataid"), "wf_commonauditcommenttree", "name");
                        if (null != dynamicObject) {
                            model.createNewEntryRow(ENTRYENTITY);
                            model.setValue("auditcomments_content", dynamicObject.getLocaleString("name"), index);

                            String id = realAuditComment.getString("id");
                            // 未提供ID时生成全局ID
                            if (WfUtils.isEmpty(id)) {
                                id = String.valueOf(DBServiceHelper.genGlobalLongId());
                            }

                            model.setValue("id", id, index);
                            index++;
                        }
                    }
                }
            } else {
                // Shown only when no comment matched the decision number; if comments matched but
                // none had a base data record, the grid stays empty without a tip.
                this.getView().showTipNotification(ResManager.loadKDString("列表数据不能为空。", "CommonApprovalCommentPlugin_1", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        int index = 0;
        AbstractGrid grid = (AbstractGrid) getControl(ENTRYENTITY);
        // Focuses row 0 after binding, so the first comment starts selected.
        grid.getEntryState().setFocusRow(index);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        AbstractGrid grid = (AbstractGrid) evt.getSource();
        IDataModel model = grid.getModel();
        // The clicked row is read from the grid's focus row; a negative value means no row and the
        // click is ignored.
        int row = grid.getEntryState().getFocusRow();
        if (row >= 0) {
            Map<String, String> returnData = new HashMap<>(row);
            Long rowId = (Long) model.getValue("id", row);
            String rtData = (String) model.getValue("auditcomments_content", row);
            // The map has one entry keyed by the row id as text, e.g. id 123 with text Agree gives
            // {"123": "Agree"}, so the parent receives both id and comment.
            returnData.put(String.valueOf(rowId), rtData);

            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
