/*
 * Shows a picker of common approval comments split into approve, reject and terminate sections. It
 * returns either the picked text or a request for the user comment form to the parent view.
 * afterCreateNewData starts with every section hidden, then uses the parent form id and the
 * decision options to decide which sections appear. It gathers the user's own comments and the
 * base data comments for each decision type and hands each type to fillCommment, which writes user
 * comments first and base data ones after them. getAuditCommentByAuditType narrows passed comments
 * to the current decisions, and row clicks and the save and add-new buttons return data and close
 * the form.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;

public class CommonApprovalCommentPluginNew extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * Each decision type owns a grid, name field, save and add-new buttons, panel, vector and
     * label, all keyed by the type as prefix; fillCommment, entryRowClick and click choose the set
     * by that prefix.
     */
    private static final String APPROVEENTRYENTITY = "approve_entryentity";

    private static final String REJECTENTRYENTITY = "reject_entryentity";

    private static final String TERMINATEENTRYENTITY = "terminate_entryentity";

    private static final String APPROVENAME = "approve_name";

    private static final String REJECTNAME = "reject_name";

    private static final String TERMINATENAME = "terminate_name";

    private static final String APPROVESAVECOMMENT = "approve_savecomment";

    private static final String REJECTSAVECOMMENT = "reject_savecomment";

    private static final String TERMINATESAVECOMMENT = "terminate_savecomment";

    private static final String APPROVEADDNEW = "approve_addnew";

    private static final String REJECTADDNEW = "reject_addnew";

    private static final String TERMINATEADDNEW = "terminate_addnew";

    private static final String APPROVEFLEXPANELAP = "approve_flexpanelap";

    private static final String REJECTFLEXPANELAP = "reject_flexpanelap";

    private static final String TERMINATEFLEXPANELAP = "terminate_flexpanelap";

    /**
     * These three keys serve both as decision type values, compared with decisiontype and
     * auditType, and as the keys of the section controls shown or hidden per type.
     */
    private static final String APPROVE = "approve";

    private static final String REJECT = "reject";

    private static final String TERMINATE = "terminate";

    private static final String APPROVEVECTORAP = "approve_vectorap";

    private static final String APPROVELABELAP = "approve_labelap";

    private static final String REJECTVECTORAP = "reject_vectorap";

    private static final String REJECTLABELAP = "reject_labelap";

    private static final String TERMINATEVECTORAP = "terminate_vectorap";

    private static final String TERMINATELABELAP = "terminate_labelap";

    @Override
    public void registerListener(EventObject e) {
        EntryGrid approveEntryGrid = this.getView().getControl(APPROVEENTRYENTITY);
        EntryGrid rejectEntryGrid = this.getView().getControl(REJECTENTRYENTITY);
        EntryGrid terminateEntryGrid = this.getView().getControl(TERMINATEENTRYENTITY);

        approveEntryGrid.addRowClickListener(this);
        rejectEntryGrid.addRowClickListener(this);
        terminateEntryGrid.addRowClickListener(this);

        // These six buttons are exactly the keys click handles.
        addClickListeners(APPROVESAVECOMMENT, REJECTSAVECOMMENT, TERMINATESAVECOMMENT, APPROVEADDNEW, REJECTADDNEW, TERMINATEADDNEW);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // Everything type-specific starts hidden; sections are shown below only for types that
        // apply, and the empty-state controls only by fillCommment.
        this.getView().setVisible(Boolean.FALSE, APPROVE, REJECT, TERMINATE, APPROVEADDNEW, REJECTADDNEW, TERMINATEADDNEW, APPROVEVECTORAP, APPROVELABELAP, REJECTVECTORAP, REJECTLABELAP, TERMINATEVECTORAP, TERMINATELABELAP);

        String formId = this.getView().getParentView().getFormShowParameter().getFormId();
        // With a blank parent form id nothing is filled and every section stays hidden.
        if (StringUtils.isNotBlank(formId)) {
            if ("wf_approvalpageud_flofull".equals(formId)) {
                // Puts this page id in the parent's page cache under childPageId, so the parent
                // can find this picker.
                this.getView().getParentView().getPageCache().put("childPageId", this.getView().getPageId());

                String content = (String) this.getView().getFormShowParameter().getCustomParam("content");
                List<Map<String, Object>> decisionOptions = SerializationUtils.fromJsonStringToList(content, Map.class);
                boolean terminateFlag = false;
                boolean approveFlag = false;
                boolean rejectFlag = false;
                if ("wf_approvalpageud_flofull".equals(formId) && decisionOptions != null) {
                    // A section appears only if some decision option has its type, e.g. options of
                    // types approve and reject show those two sections and leave terminate hidden.
                    for (Map<String, Object> decisionOption : decisionOptions) {
                        if (TERMINATE.equals(decisionOption.get("auditType"))) {
                            terminateFlag = true;
                        } else if (REJECT.equals(decisionOption.get("auditType"))) {
                            rejectFlag = true;
                        } else if (APPROVE.equals(decisionOption.get("auditType"))) {
                            approveFlag = true;
                        }
                    }
                }
                this.getView().setVisible(approveFlag, APPROVE);
                this.getView().setVisible(rejectFlag, REJECT);
                this.getView().setVisible(terminateFlag, TERMINATE);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("hideNav", true);
                // For any other parent, navigation of the tabap control is hidden, since at most
                // the one section chosen by auditType is shown below.
                this.getView().updateControlMetadata("tabap", map);
            }

            String auditType = (String) this.getView().getFormShowParameter().getCustomParam("auditType");
            // The user's own comments are split by decisiontype; rows of any other type are
            // dropped.
            DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getALLgetUserCommonApproComms();
            List<DynamicObject> approvalUserDynamicObjects = new ArrayList<>();
            List<DynamicObject> rejectUserDynamicObjects = new ArrayList<>();
            List<DynamicObject> terminateUserDynamicObjects = new ArrayList<>();

            if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
                for (DynamicObject dynamicObject : userCommonApproComms) {
                    if (APPROVE.equals(dynamicObject.getString("decisiontype"))) {
                        approvalUserDynamicObjects.add(dynamicObject);
                    } else if (REJECT.equals(dynamicObject.getString("decisiontype"))) {
                        rejectUserDynamicObjects.add(dynamicObject);
                    } else if (TERMINATE.equals(dynamicObject.getString("decisiontype"))) {
                        terminateUserDynamicObjects.add(dynamicObject);
                    }
                }
            }
            List<AuditComment> auditComments = null;
            String auditComment = (String) this.getView().getFormShowParameter().getCustomParam("auditComments");
            if (StringUtils.isNotBlank(auditComment)) {
                auditComments = SerializationUtils.fromJsonStringToList(auditComment, AuditComment.class);
            }

            // whenMatch gates all base data comments: when absent or false, only the user's own
            // comments are filled.
            Object whenMatch = this.getView().getFormShowParameter().getCustomParam("whenMatch");

            boolean match = false;
            if (whenMatch != null) {
                match = (Boolean) whenMatch;
            }
            DynamicObjectCollection dynamicObjects = null;
            List<DynamicObject> approvalDynamicObjects = new ArrayList<>();
            List<DynamicObject> rejectDynamicObjects = new ArrayList<>();
            List<DynamicObject> terminateDynamicObjects = new ArrayList<>();
            if (auditComments == null || auditComments.size() == 0) {
                // With no passed comments and matching on, every enabled base data comment is
                // used, ordered by number and split by decisiontype, with no check of decision
                // numbers.
                if (match && WfConfigurationUtil.enableGetCommentFromBasedata()) {
                    // 获取全部常用审批意见数据
                    QFilter qEnable = new QFilter("enable", "=", true);
                    dynamicObjects = QueryServiceHelper.query("wf_commonauditcommenttree", "name,decisiontype", new QFilter[] { qEnable }, "number");
                    if (dynamicObjects != null && dynamicObjects.size() > 0) {
                        for (DynamicObject dynamicObject : dynamicObjects) {
                            if (APPROVE.equals(dynamicObject.getString("decisiontype"))) {
                                approvalDynamicObjects.add(dynamicObject);
                            } else if (REJECT.equals(dynamicObject.getString("decisiontype"))) {
                                rejectDynamicObjects.add(dynamicObject);
                            } else if (TERMINATE.equals(dynamicObject.getString("decisiontype"))) {
                                terminateDynamicObjects.add(dynamicObject);
                            }
                        }
                    }
                }
            } else {
                // One query fetches name and id of every referenced base data record;
                // getAuditCommentByAuditType then picks from this result per type and skips ids it
                // lacks.
                List<Long> baseDataIds = auditComments.stream().map(AuditComment::getBasedataid).collect(Collectors.toList());

                QFilter qId = new QFilter("id", "in", baseDataIds);
                //获取全部符合条件的基础资料数据
                DynamicObjectCollection allDynamicObjects = QueryServiceHelper.query("wf_commonauditcommenttree", "name,id", new QFilter[] { qId });
                approvalDynamicObjects = getAuditCommentByAuditType(APPROVE, auditComments, match, formId, allDynamicObjects);
                rejectDynamicObjects = getAuditCommentByAuditType(REJECT, auditComments, match, formId, allDynamicObjects);
                terminateDynamicObjects = getAuditCommentByAuditType(TERMINATE, auditComments, match, formId, allDynamicObjects);
            }
            if ("wf_approvalpageud_flofull".equals(formId)) {
                // Under the full approval page the sections are filled only when no auditType was
                // passed; with an auditType set there, the visible sections stay empty.
                if (StringUtils.isBlank(auditType)) {
                    fillCommment(APPROVE, approvalUserDynamicObjects, approvalDynamicObjects);
                    fillCommment(REJECT, rejectUserDynamicObjects, rejectDynamicObjects);
                    fillCommment(TERMINATE, terminateUserDynamicObjects, terminateDynamicObjects);
                }
            } else {
                // Elsewhere only the section for the passed auditType is shown and filled; a blank
                // or unknown auditType leaves every section hidden and empty.
                if (!StringUtils.isBlank(auditType)) {
                    if (APPROVE.equals(auditType)) {
                        this.getView().setVisible(Boolean.TRUE, APPROVE);
                        fillCommment(auditType, approvalUserDynamicObjects, approvalDynamicObjects);
                    } else if (REJECT.equals(auditType)) {
                        this.getView().setVisible(Boolean.TRUE, REJECT);
                        fillCommment(auditType, rejectUserDynamicObjects, rejectDynamicObjects);
                    } else if (TERMINATE.equals(auditType)) {
                        this.getView().setVisible(Boolean.TRUE, TERMINATE);
                        fillCommment(auditType, terminateUserDynamicObjects, terminateDynamicObjects);
                    }
                }
            }
        }
    }

    /**
     * Returns null when match is off, which fillCommment treats as no base data comments.
     * Otherwise keeps the passed comments whose decision list names a current decision, and maps
     * each to its row in allDynamicObjects by basedataid, keeping the order of auditComments.
     */
    private DynamicObjectCollection getAuditCommentByAuditType(String auditType, List<AuditComment> auditComments, boolean match, String formId, DynamicObjectCollection allDynamicObjects) {
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        if (match) {
            String auditNumber = (String) this.getView().getFormShowParameter().getCustomParam("auditNumber");
            List<AuditComment> realAuditComments = new ArrayList<>(auditComments.size());
            String content = (String) this.getView().getFormShowParameter().getCustomParam("content");
            List<Map<String, Object>> decisionOptions = SerializationUtils.fromJsonStringToList(content, Map.class);
            List<String> auditNumberList = new ArrayList<>();
            // Under the full approval page the current decisions are the numbers of every option
            // of this auditType; elsewhere the single auditNumber is used and auditType plays no
            // part, so all three calls return the same list.
            if ("wf_approvalpageud_flofull".equals(formId) && decisionOptions != null) {
                for (Map<String, Object> decisionOption : decisionOptions) {
                    if (auditType.equals(decisionOption.get("auditType"))) {
                        String number = (String) decisionOption.get("number");
                        if (StringUtils.isNotBlank(number)) {
                            auditNumberList.add((String) decisionOption.get("number"));
                        }
                    }
                }
            }
            for (int i = 0; i < auditComments.size(); i++) {
                AuditComment comment = auditComments.get(i);
                String decisionStr = comment.getDecision();
                // A comment without decisions defaults to every approve option number, whatever
                // type is being built: with approve options A1 and A2 it matches as "A1,A2,", and
                // split drops the empty last piece.
                if (WfUtils.isEmpty(decisionStr)) {
                    StringBuilder decisionsSB = new StringBuilder();
                    for (Map<String, Object> decisionOption : decisionOptions == null ? new ArrayList<Map<String, Object>>() : decisionOptions) {
                        if (APPROVE.equals(decisionOption.get("auditType"))) {
                            decisionsSB.append(decisionOption.get("number")).append(',');
                        }
                    }
                    decisionStr = decisionsSB.toString();
                }
                if ("wf_approvalpageud_flofull".equals(formId)) {
                    String[] decisions = decisionStr.split(",");
                    for (int j = 0; j < decisions.length; j++) {
                        // Each comment is added at most once here, on the first of its decisions
                        // found in auditNumberList; when no option has this type, nothing is kept.
                        if (auditNumberList != null && auditNumberList.size() > 0 && auditNumberList.contains(decisions[j]) && null != comment) {
                            realAuditComments.add(comment);
                            break;
                        }
                    }
                } else {
                    String[] decisions = decisionStr.split(",");
                    for (int j = 0; j < decisions.length; j++) {
                        // Here a comment is added once per decision equal to auditNumber, so a
                        // number repeated in its list adds it again, and a blank auditNumber keeps
                        // nothing.
                        if ((WfUtils.isNotEmpty(auditNumber) && auditNumber.equals(decisions[j])) && null != comment) {
                            realAuditComments.add(comment);
                        }
                    }
                }
            }
            if (realAuditComments != null && realAuditComments.size() > 0) {
                for (int i = 0; i < realAuditComments.size(); i++) {
                    AuditComment realAuditComment = realAuditComments.get(i);
                    if (null != realAuditComment) {
                        Long baseDataId = realAuditComment.getBasedataid();
                        // A comment without basedataid is skipped, as is one whose record the
                        // query did not return.
                        if (WfUtils.isEmpty(baseDataId)) {
                            continue;
                        }

                        // Linear scan of the queried records for the one whose id equals this
                        // comment's basedataid.
                        Optional<DynamicObject> object = allDynamicObjects.stream().filter(dynamicObject -> baseDataId.equals(dynamicObject.getLong("id"))).findFirst();
                        if (object.isPresent()) {
                            dynamicObjects.add(object.get());
                        }
                    }
                }
            }
            return dynamicObjects;
        }
        return null;
    }

    private void fillCommment(String auditType, List<DynamicObject> usercommonapprocomms, List<DynamicObject> dynamicObjects) {
        // A blank type writes nothing; each of the three known types selects its own grid, name
        // field and empty-state controls.
        if (StringUtils.isBlank(auditType)) {
            return;
        }
        IDataModel model = this.getModel();

        String entryentity = null;
        String name = null;
        String addNew = null;
        String labelap = null;
        String vectorap = null;
        String flexpanelap = null;

        if (APPROVE.equals(auditType)) {
            entryentity = APPROVEENTRYENTITY;
            name = APPROVENAME;
            addNew = APPROVEADDNEW;
            labelap = APPROVELABELAP;
            vectorap = APPROVEVECTORAP;
            flexpanelap = APPROVEFLEXPANELAP;
        } else if (REJECT.equals(auditType)) {
            entryentity = REJECTENTRYENTITY;
            name = REJECTNAME;
            addNew = REJECTADDNEW;
            labelap = REJECTLABELAP;
            vectorap = REJECTVECTORAP;
            flexpanelap = REJECTFLEXPANELAP;
        } else if (TERMINATE.equals(auditType)) {
            entryentity = TERMINATEENTRYENTITY;
            name = TERMINATENAME;
            addNew = TERMINATEADDNEW;
            labelap = TERMINATELABELAP;
            vectorap = TERMINATEVECTORAP;
            flexpanelap = TERMINATEFLEXPANELAP;
        }

        // Stays true only when both lists are null or empty.
        boolean emptyComments = Boolean.TRUE;
        int userCommonSize = 0;
        int commonSize = 0;

        if (usercommonapprocomms != null && usercommonapprocomms.size() > 0) {
            userCommonSize = usercommonapprocomms.size();
            // User comments take rows 0 to userCommonSize-1; these indices assume the entry starts
            // empty.
            model.batchCreateNewEntryRow(entryentity, userCommonSize);
            for (int j = 0; j < userCommonSize; j++) {
                model.setValue(name, usercommonapprocomms.get(j).get("name"), j);
            }
            emptyComments = false;
        }
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            commonSize = dynamicObjects.size();
            model.batchCreateNewEntryRow(entryentity, commonSize);
            for (int j = 0; j < commonSize; j++) {
                // Base data comments follow the user rows: with 2 user and 3 base data comments,
                // the base data ones go to rows 2, 3 and 4.
                model.setValue(name, dynamicObjects.get(j).get("name"), j + userCommonSize);
            }
            emptyComments = false;
        }

        if (emptyComments) {
            // With nothing to list, the panel and grid are hidden and the vector, label and
            // add-new button shown instead; this is the only place the add-new button is made
            // visible.
            this.getView().setVisible(Boolean.FALSE, flexpanelap, entryentity);
            this.getView().setVisible(Boolean.TRUE, vectorap, labelap, addNew);

        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        AbstractGrid grid = (AbstractGrid) evt.getSource();
        IDataModel model = grid.getModel();
        // The picked row is read from the grid's focus row; a negative value ignores the click.
        int row = grid.getEntryState().getFocusRow();
        String entryKey = grid.getEntryKey();

        if (row >= 0) {
            String name = "";
            if (APPROVEENTRYENTITY.equals(entryKey)) {
                name = APPROVENAME;
            } else if (REJECTENTRYENTITY.equals(entryKey)) {
                name = REJECTNAME;
            } else if (TERMINATEENTRYENTITY.equals(entryKey)) {
                name = TERMINATENAME;
            }
            // A grid outside the three known entries closes the form without returning anything.
            if (StringUtils.isBlank(name)) {
                this.getView().close();
                return;
            }
            // Returns only the comment text from the clicked row's name field, not a row id.
            String returnData = (String) model.getValue(name, row);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();

        // Any other control key leaves the form open and returns nothing.
        if (APPROVESAVECOMMENT.equals(key) || REJECTSAVECOMMENT.equals(key) || TERMINATESAVECOMMENT.equals(key) || APPROVEADDNEW.equals(key) || TERMINATEADDNEW.equals(key) || REJECTADDNEW.equals(key)) {
            Map<String, Object> returnData = new HashMap<>();
            // Unlike a row click, which returns a string, this returns a map: showForm names
            // wf_usercommonapprocomm, addNew is true only for add-new buttons, and auditType comes
            // from the button's prefix, e.g. reject_addnew gives addNew true and auditType reject.
            returnData.put("showForm", "wf_usercommonapprocomm");
            if (APPROVEADDNEW.equals(key) || TERMINATEADDNEW.equals(key) || REJECTADDNEW.equals(key)) {
                returnData.put("addNew", true);
            }
            String auditType = null;
            if (APPROVESAVECOMMENT.equals(key) || APPROVEADDNEW.equals(key)) {
                auditType = APPROVE;
            } else if (REJECTSAVECOMMENT.equals(key) || REJECTADDNEW.equals(key)) {
                auditType = REJECT;
            } else if (TERMINATESAVECOMMENT.equals(key) || TERMINATEADDNEW.equals(key)) {
                auditType = TERMINATE;
            }
            returnData.put("auditType", auditType);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }

    }
}
