/*
 * A popup form that lets an approver pick a preset audit comment, grouped into approve, reject and
 * terminate sections. On creation it reads a JSON comment list, a JSON decision-option list and an
 * optional default decision number from the show parameters. It resolves comment ids to names by
 * querying wf_commonauditcommenttree. It then fills one entry grid per section and shows only the
 * panels that received rows. All three grids share this plugin as their row-click listener, and a
 * click returns that row's text to the parent page and closes the form.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;

public class WorkflowCommonCommentPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * Panel keys, one per audit type; all start hidden and are shown only when their grid receives
     * rows.
     */
    private static final String CONSENTFLEXPANELAP = "consentflexpanelap";

    private static final String REJECTFLEXPANELAP = "rejectflexpanelap";

    private static final String TERMINATIONFLEXPANELAP = "terminationflexpanelap";

    /**
     * Grid keys; entryRowClick tells the grids apart by the substrings "consent", "reject" and
     * "termination" in these keys.
     */
    private static final String CONSENTENTRYENTITY = "consententryentity";

    private static final String REJECTENTRYENTITY = "rejectentryentity";

    private static final String TERMINATIONENTRYENTITY = "terminationentryentity";

    /**
     * Keys of the text field that holds the comment name in each grid row; this is the value
     * handed back to the parent.
     */
    private static final String CONSENTTEXTFIELD = "consenttextfield";

    private static final String REJECTTEXTFIELD = "rejecttextfield";

    private static final String TERMINATIONTEXTFIELD = "terminationtextfield";

    /**
     *<p>注册控件监听事件 </p>
     * @param evt
     */
    @Override
    public void registerListener(EventObject evt) {
        // The same plugin instance listens to all three grids, so entryRowClick must work out from
        // the event source which grid fired.
        EntryGrid consentEntryGrid = getView().getControl(CONSENTENTRYENTITY);
        consentEntryGrid.addRowClickListener(this);

        EntryGrid rejectEntryGrid = getView().getControl(REJECTENTRYENTITY);
        rejectEntryGrid.addRowClickListener(this);

        EntryGrid terminationEntryGrid = getView().getControl(TERMINATIONENTRYENTITY);
        terminationEntryGrid.addRowClickListener(this);
    }

    /**
     *<p>页面初始化时传递数据给页面控件 </p>
     * @param evt
     */
    @Override
    public void afterCreateNewData(EventObject evt) {

        // Hide every panel first so a section without comments stays invisible;
        // setValueForEntryEntity re-shows only the panels it fills.
        getView().setVisible(false, new String[] {CONSENTFLEXPANELAP, REJECTFLEXPANELAP, TERMINATIONFLEXPANELAP});

        FormShowParameter parameter = this.getView().getFormShowParameter();
        String auditCommentListStr = (String)parameter.getCustomParam("auditCommentList");
        String decisionListStr = (String)parameter.getCustomParam("decisionOptionList");
        String desionNumber = (String)parameter.getCustomParam("defultDesionNumber");
        // The comment list may be empty only when comments can come from base data, while the
        // decision list is always required. For example, an empty comment list with that switch on
        // and a non-empty decision list passes, but an empty decision list always stops here with
        // a tip.
        if ((WfUtils.isEmpty(auditCommentListStr) && (!WfConfigurationUtil.enableGetCommentFromBasedata())) || WfUtils.isEmpty(decisionListStr)) {
            getView().showTipNotification(
                ResManager.loadKDString("列表数据不能为空。", "CommonApprovalCommentPlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }

        // Starts as an empty list so the later steps still get a non-null list when the comment
        // parameter is absent.
        List<AuditComment> auditComments = new ArrayList<>(0);
        if (WfUtils.isNotEmpty(auditCommentListStr)) {
            auditComments = SerializationUtils.fromJsonStringToList(auditCommentListStr, AuditComment.class);
        }
        List<DecisionOption> decisionList = SerializationUtils.fromJsonStringToList(decisionListStr, DecisionOption.class);

        // With no default decision number, comments are spread across all three sections;
        // otherwise only the section for that decision's audit type is filled.
        if (WfUtils.isEmpty(desionNumber)) {
            initNoDesionNumberComments(auditComments, decisionList);
        } else {

            initDesionNumberComments(auditComments, decisionList, desionNumber);

        }
    }

    /**
     *<p>有节点预置意见 </p>
     * @param auditComments
     * @param decisionList
     * @param desionNumber
     */
    private void initDesionNumberComments(List<AuditComment> auditComments, List<DecisionOption> decisionList,
        String desionNumber) {
        // Falls back to "approve" when no decision option has the given number, so the consent
        // section is used.
        String commentType = "approve";
        for (DecisionOption decisionOption : decisionList) {
            if (desionNumber.equals(decisionOption.getNumber())) {
                commentType = decisionOption.getAuditType();
                break;
            }
        }

        String flexpanelap = CONSENTFLEXPANELAP;
        String entryEntity = CONSENTENTRYENTITY;
        String textField = CONSENTTEXTFIELD;
        // Any audit type other than "reject" or "terminate" keeps the consent targets.
        if ("reject".equals(commentType)) {
            flexpanelap = REJECTFLEXPANELAP;
            entryEntity = REJECTENTRYENTITY;
            textField = REJECTTEXTFIELD;
        } else if ("terminate".equals(commentType)) {
            flexpanelap = TERMINATIONFLEXPANELAP;
            entryEntity = TERMINATIONENTRYENTITY;
            textField = TERMINATIONTEXTFIELD;
        }

        List<String> auditCommentList = new ArrayList<>(auditComments.size());

        // When no comments were passed in, every enabled base-data comment whose decision type
        // equals commentType is listed, ordered by number.
        if (auditComments.isEmpty()) {
            QFilter qDecisionType = new QFilter("decisiontype", "=", commentType);
            QFilter qEnable = new QFilter("enable", "=", true);
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("wf_commonauditcommenttree", "name",
                new QFilter[] {qDecisionType, qEnable}, "number");
            for (DynamicObject dynamicObject : dynamicObjects) {
                String auditName = dynamicObject.getString("name");
                auditCommentList.add(auditName);
            }

        } else {
            List<Long> auditCommentIdList = new ArrayList<>(auditComments.size());
            for (AuditComment auditComment : auditComments) {
                String decision = auditComment.getDecision();
                if (WfUtils.isEmpty(decision)) {
                    continue;
                }
                // The decision field holds comma-separated decision numbers, and a comment is kept
                // if any of them equals desionNumber; for example "d1,d2" matches desionNumber
                // "d2".
                String[] decisionArr = decision.split(",");
                Set<String> decisionSet = new HashSet<>(Arrays.asList(decisionArr));
                if (decisionSet.contains(desionNumber)) {
                    auditCommentIdList.add(auditComment.getBasedataid());
                }
            }
            // Names for all matched ids are fetched in one query and keyed by id, so the loop
            // below can rebuild them in the order of the passed-in comments rather than the
            // query's order.
            QFilter[] filters = {new QFilter("id", "in", auditCommentIdList)};
            DynamicObjectCollection auditCommentDynamicObject =
                QueryServiceHelper.query("wf_commonauditcommenttree", "name,id", filters);
            Map<Long, String> auditCommentMap = new HashMap<>(auditCommentDynamicObject.size());
            for (DynamicObject dynamicObject : auditCommentDynamicObject) {
                auditCommentMap.put(dynamicObject.getLong("id"), dynamicObject.getString("name"));
            }
            for (Long auditCommentId : auditCommentIdList) {
                auditCommentList.add(auditCommentMap.get(auditCommentId));
            }
        }

        // Passing true makes an empty result show the tip notification instead of silently leaving
        // the form blank.
        setValueForEntryEntity(auditCommentList, flexpanelap, entryEntity, textField, true);
    }

    /**
     *<p>无节点预置意见 </p>
     * @param auditCommentList
     * @param decisionList
     */
    private void initNoDesionNumberComments(List<AuditComment> auditCommentList, List<DecisionOption> decisionList) {

        // One list per audit type collects names; all ids are resolved to names with a single
        // query before any comment is classified.
        List<String> consentAuditComments = new ArrayList<>(auditCommentList.size());
        List<String> rejectAuditComments = new ArrayList<>(auditCommentList.size());
        List<String> terminationAuditComments = new ArrayList<>(auditCommentList.size());
        List<Long> auditCommentIdList = new ArrayList<>(auditCommentList.size());
        Map<Long, String> auditCommentMap = new HashMap<>(auditCommentList.size());
        for (AuditComment auditComment : auditCommentList) {
            auditCommentIdList.add(auditComment.getBasedataid());
        }
        QFilter[] filters = {new QFilter("id", "in", auditCommentIdList)};
        DynamicObjectCollection auditCommentDoc =
            QueryServiceHelper.query("wf_commonauditcommenttree", "id,name", filters);
        for (DynamicObject auditCommentDynamicObject : auditCommentDoc) {
            auditCommentMap.put(auditCommentDynamicObject.getLong("id"), auditCommentDynamicObject.getString("name"));
        }

        for (AuditComment auditComment : auditCommentList) {
            String decisionNumber = auditComment.getDecision();
            if (WfUtils.isNotEmpty(decisionNumber)) {
                // Only the first non-empty entry of the comma-separated decision classifies the
                // comment; for example "d1,d2" uses d1, and ",d2" uses d2.
                decisionNumber = WfUtils.isNotEmpty(decisionNumber.split(",")[0]) ? decisionNumber.split(",")[0]
                    : decisionNumber.split(",")[1];
            }
            // The first decision option whose number equals that entry picks the section through
            // its audit type, and flag ends the search at that match. An audit type outside the
            // three cases places the comment in no section.
            for (DecisionOption decision : decisionList) {
                boolean flag = false;
                if (decision.getNumber().equals(decisionNumber)) {
                    switch (decision.getAuditType()) {
                        case "approve":
                            consentAuditComments.add(auditCommentMap.get(auditComment.getBasedataid()));
                            break;
                        case "reject":
                            rejectAuditComments.add(auditCommentMap.get(auditComment.getBasedataid()));
                            break;
                        case "terminate":
                            terminationAuditComments.add(auditCommentMap.get(auditComment.getBasedataid()));
                            break;
                        default:
                            break;
                    }
                    flag = true;
                }
                if (flag) {
                    break;
                }
            }
        }

        // 当前审批意见为空且启用从基础资料获取时，按审批类型补充基础资料中的意见
        if (auditCommentList.isEmpty() && WfConfigurationUtil.enableGetCommentFromBasedata()) {
            // Because auditCommentList is empty here, classification added nothing and all three
            // lists are empty, so each section is filled from enabled base-data comments of its
            // own decision type, ordered by number.
            QFilter qEnable = new QFilter("enable", "=", true);
            if (consentAuditComments.isEmpty()) {
                QFilter qDecisionType = new QFilter("decisiontype", "=", "approve");
                DynamicObject[] dynamicObjects =
                    BusinessDataServiceHelper.load("wf_commonauditcommenttree", "name",
                        new QFilter[] {qDecisionType, qEnable}, "number");
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String auditName = dynamicObject.getString("name");
                    consentAuditComments.add(auditName);
                }
            }
            if (rejectAuditComments.isEmpty()) {
                QFilter qDecisionType = new QFilter("decisiontype", "=", "reject");
                DynamicObject[] dynamicObjects =
                    BusinessDataServiceHelper.load("wf_commonauditcommenttree", "name",
                        new QFilter[] {qDecisionType, qEnable}, "number");
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String auditName = dynamicObject.getString("name");
                    rejectAuditComments.add(auditName);
                }
            }
            if (terminationAuditComments.isEmpty()) {
                QFilter qDecisionType = new QFilter("decisiontype", "=", "terminate");
                DynamicObject[] dynamicObjects =
                    BusinessDataServiceHelper.load("wf_commonauditcommenttree", "name",
                        new QFilter[] {qDecisionType, qEnable}, "number");
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String auditName = dynamicObject.getString("name");
                    terminationAuditComments.add(auditName);
                }
            }
        }

        // Passing false means a section with no comments stays hidden without a tip.
        setValueForEntryEntity(consentAuditComments, CONSENTFLEXPANELAP, CONSENTENTRYENTITY, CONSENTTEXTFIELD, false);
        setValueForEntryEntity(rejectAuditComments, REJECTFLEXPANELAP, REJECTENTRYENTITY, REJECTTEXTFIELD, false);
        setValueForEntryEntity(terminationAuditComments, TERMINATIONFLEXPANELAP, TERMINATIONENTRYENTITY,
            TERMINATIONTEXTFIELD, false);

    }

    /**
     *<p>根据数据给相应的字段赋值</p>
     * @param auditComments
     * @param flexpanelap
     * @param entryEntity
     * @param textField
     * @param isDesionNumber
     */
    private void setValueForEntryEntity(List<String> auditComments, String flexpanelap, String entryEntity,
        String textField, boolean isDesionNumber) {
        // A null or empty list leaves the panel hidden and the grid untouched; the tip is shown
        // only for the single-decision path.
        if (auditComments == null || auditComments.isEmpty()) {
            if (isDesionNumber) {
                getView()
                    .showTipNotification(ResManager.loadKDString("列表数据不能为空。", "CommonApprovalCommentPlugin_1", "bos-wf-formplugin", new Object[0]));
            }
        } else {
            getView().setVisible(true, new String[] {flexpanelap});
            IDataModel model = this.getModel();
            // Existing rows are cleared before exactly one new row is created per comment, so grid
            // row i lines up with list index i when the text field is set.
            model.deleteEntryData(entryEntity);
            model.batchCreateNewEntryRow(entryEntity, auditComments.size());
            for (int i = 0; i < auditComments.size(); i++) {
                model.setValue(textField, auditComments.get(i), i);
            }
        }

    }

    /**
     *<p>分录行点击事件，点击行时将内容返回到父页面</p>
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // The grid that raised the event identifies the clicked section, and its entry key selects
        // the matching text field.
        AbstractGrid grid = (AbstractGrid)evt.getSource();
        IDataModel model = grid.getModel();
        int row = evt.getRow();
        ILocaleString rtData = null;
        String contextKey = null;
        String entityKey = grid.getEntryState().getKey();
        if (entityKey.contains("consent")) {
            contextKey = CONSENTTEXTFIELD;
        } else if (entityKey.contains("reject")) {
            contextKey = REJECTTEXTFIELD;
        } else if (entityKey.contains("termination")) {
            contextKey = TERMINATIONTEXTFIELD;
        }

        // The clicked row's text is read as an ILocaleString; when this condition is false, rtData
        // stays null and null is what the parent receives.
        if (row >= 0 || WfUtils.isEmpty(contextKey)) {
            rtData = (ILocaleString)model.getValue(contextKey, row);
        }
        // The form closes after every row click, so one click both selects a comment and dismisses
        // the popup.
        getView().returnDataToParent(rtData);
        getView().close();
    }

}
