/*
 * Fills a mobile approver-details form from custom parameters passed when the form is shown, and
 * opens a person's profile when an approver row is tapped. registerListener wires the close button
 * and the row-click handler on the entry grid. afterCreateNewData sets the sign-type label and
 * rule text, then the overall result label and colour, then rebuilds one entry row per approver
 * with openid, userid, avatar, name, gonghao and a state icon. entryRowClick later reads the
 * openid and userid values written into those rows, so it relies on afterCreateNewData having
 * filled the entry first.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;

/**
 * 
 * 审批人详情、会签、或签规则插件
 *
 */
public class ApproverInfosPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    private static final String USERNAME = "username";
    private static final String ENTRYENTITY = "entryentity";
    private static final String SIGNTYPE = "signtype";
    /**
     * One value shared by all four sides (t, l, r, b) of the style map built in the non-huiqian
     * branch.
     */
    private static final String BODERCOLOR = "1px_solid_#f1875d";
    private static final String ASSIGNEE = "assignee";

    @Override
    public void registerListener(EventObject e) {
        // Only "closeflex" gets a click listener, and click reacts only to that key by closing the
        // view.
        super.addClickListeners(new String[] { "closeflex" });
        // The cast assumes the entry control is an AbstractGrid; row clicks on it are delivered to
        // entryRowClick below.
        AbstractGrid cloudGrid = (AbstractGrid)this.getControl(ENTRYENTITY);
        cloudGrid.addRowClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("closeflex".equals(key)) {
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Label signtypeLabel = (Label)this.getView().getControl(SIGNTYPE);
        String signType = (String)this.getView().getFormShowParameter().getCustomParam(SIGNTYPE);
        Map<String, Object> signTypeMap = new HashMap<String, Object>();
        Label rule = (Label)this.getView().getControl("rule");
        // Any signtype other than "huiqian", including a missing one (null), takes the else branch
        // and is shown with the second label text.
        if ("huiqian".equals(signType)) {
            signtypeLabel.setText(ResManager.loadKDString("会签", "ApproverInfosPlugin_1", "bos-wf-formplugin", new Object[0]));
            signTypeMap.put("fc", "#6096d8");
            String throughrule = (String)this.getView().getFormShowParameter().getCustomParam("throughrule");
            // An empty throughrule hides the rule label instead of showing it blank.
            if (WfUtils.isEmpty(throughrule)) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"rule"});
            } else {
                rule.setText(throughrule);
            }
        } else {
            signtypeLabel.setText(ResManager.loadKDString("或签", "ApproverInfosPlugin_2", "bos-wf-formplugin", new Object[0]));
            signTypeMap.put("fc", "#f1875d");
            Map<String, Object> bd = new HashMap<String, Object>();
            bd.put("t", BODERCOLOR);
            bd.put("l", BODERCOLOR);
            bd.put("r", BODERCOLOR);
            bd.put("b", BODERCOLOR);
            Map<String, Object> style = new HashMap<String, Object>();
            style.put("b", bd);
            signTypeMap.put("s", style);
            // The rule label is always hidden in this branch, whatever parameters were passed.
            this.getView().setVisible(Boolean.FALSE, new String[] {"rule"});
        }
        // The map carries only "fc" in the huiqian branch, and "fc" plus the nested "s" style in
        // the other branch.
        this.getView().updateControlMetadata(SIGNTYPE, signTypeMap);

        String groupDecisionType = (String)this.getView().getFormShowParameter().getCustomParam("groupdecisiontype");
        // This default stays when groupdecisiontype is null or matches no branch; the map then
        // stays empty, so updateControlMetadata gets no "fc" entry.
        String resultInfo = ResManager.loadKDString("已审批", "ApproverInfosPlugin_3", "bos-wf-formplugin", new Object[0]);// 默认
        Map<String, Object> map = new HashMap<String, Object>();
        if ("wait".equals(groupDecisionType)) {
            resultInfo = ResManager.loadKDString("待审批", "ApproverInfosPlugin_4", "bos-wf-formplugin", new Object[0]);
            map.put("fc", "#F59C25");
        } else if ("approve".equals(groupDecisionType)) {
            resultInfo = ResManager.loadKDString("已审批", "ApproverInfosPlugin_3", "bos-wf-formplugin", new Object[0]);
            map.put("fc", "#32AA70");
        } else if ("reject".equals(groupDecisionType)) {
            resultInfo = ResManager.loadKDString("已驳回", "ApproverInfosPlugin_5", "bos-wf-formplugin", new Object[0]);
            map.put("fc", "#EA5E56");
        } else if ("terminate".equals(groupDecisionType)) {
            resultInfo = ResManager.loadKDString("审批终止", "ApproverInfosPlugin_6", "bos-wf-formplugin", new Object[0]);
            map.put("fc", "#EA5E56");
        } else if ("manualSuspended".equals(groupDecisionType)) {
            resultInfo = ResManager.loadKDString("已手动挂起", "ApproverInfosPlugin_10", "bos-wf-formplugin", new Object[0]);
            map.put("fc", "#F59C25");
        } else if ("forceReject".equals(groupDecisionType)) {
            resultInfo = ResManager.loadKDString("已强制驳回", "ApproverInfosPlugin_11", "bos-wf-formplugin", new Object[0]);
            map.put("fc", "#EA5E56");
        }
        Label resultinfo = (Label)this.getView().getControl("resultinfo");
        resultinfo.setText(resultInfo);
        this.getView().updateControlMetadata("resultinfo", map);

        // Prefixed to every icon path set below, both the fallback avatar and the state icons.
        String contxtPath = UrlService.getDomainContextUrl();
        List<Map<String, Object>> approvers =
            (List<Map<String, Object>>)this.getView().getFormShowParameter().getCustomParam("approvers");
        // A null or empty list skips the whole block, so deleteEntryData is not run and the entry
        // keeps whatever rows it had.
        if (approvers != null && !approvers.isEmpty()) {
            Label info = (Label)this.getView().getControl("labelap3");
            String countTemplate =
                ResManager.loadKDString("(%s 人)", "ApproverInfosPlugin_7", "bos-wf-formplugin", new Object[0]);
            // The count uses the full list size, which includes entries skipped below for an empty
            // assignee.
            String format = String.format(countTemplate, approvers.size());
            info.setText(format);

            // Clearing first means rows are rebuilt from the list rather than added to existing
            // ones.
            getModel().deleteEntryData(ENTRYENTITY);
            for (int i = 0; i < approvers.size(); i++) {
                // Entries with a null or empty assignee get no row; row positions come from
                // createNewEntryRow, so skipped entries leave no gaps.
                if (approvers.get(i).get(ASSIGNEE) == null
                    || StringUtils.isEmpty(approvers.get(i).get(ASSIGNEE).toString())) {
                    continue;
                }
                // The returned row index is used for every setValue on this approver.
                int index = getModel().createNewEntryRow(ENTRYENTITY);
                getModel().setValue("openid", approvers.get(i).get("openId"), index);
                String userStr = (String)approvers.get(i).get("userStr");
                getModel().setValue("userid", userStr, index);
                String userimg = (String)approvers.get(i).get("avatar");
                // A userStr of "-1" replaces whatever avatar was supplied with a fixed icon under
                // the context URL.
                if ("-1".equals(userStr)) {
                    userimg = contxtPath + "/icons/pc/other/lcfwy_auto_38_38.png";
                }
                getModel().setValue("userimg", userimg, index);

                String assignee = approvers.get(i).get(ASSIGNEE).toString();
                Boolean showUserNameFormat = (Boolean)approvers.get(i).get("showUserNameFormat");
                // When true, the whole assignee string goes into username and gonghao is hidden on
                // this row only.
                if (showUserNameFormat) {
                    getModel().setValue(USERNAME, assignee, index);
                    CardEntry cardEntry = (CardEntry)this.getView().getControl(ENTRYENTITY);
                    if (cardEntry != null) {
                        cardEntry.setChildVisible(false, index, new String[] {"gonghao"});
                    }
                } else {
                    // 按“姓名（工号）”格式切分
                    String[] splits = assignee.split("\\（|\\）");
                    // Example: "Zhang（1001）" splits on full-width brackets into ["Zhang", "1001"];
                    // "admin(管理员)" has no full-width bracket, gives one part and is retried here
                    // with half-width brackets.
                    if (splits.length == 1) {
                        // 兼容半角括号格式，如"admin(管理员)"
                        splits = assignee.split("\\(|\\)");
                    }
                    // For "Zhang（1001）" this sets username "Zhang" and gonghao "(1001)"; a string
                    // with no brackets of either kind stays one part and is written whole as
                    // username.
                    if (splits.length >= 2) {
                        getModel().setValue(USERNAME, splits[0], index);
                        getModel().setValue("gonghao", "(" + splits[1] + ")", index);
                    } else {
                        getModel().setValue(USERNAME, assignee, index);
                    }
                }

                // A missing value becomes "", which matches no branch below, so userstate is set
                // to an empty string.
                String valueGroupDecisionType =
                    (String)Optional.ofNullable(approvers.get(i).get("groupDecisionType")).orElse("");
                String userState = "";
                // reject and forceReject share one icon, and wait and manualSuspended share
                // another.
                if ("approve".equals(valueGroupDecisionType)) {
                    userState = contxtPath + "/icons/mobile/other/icon_sdfs.png";
                } else if ("reject".equals(valueGroupDecisionType)
                    || "forceReject".equals(valueGroupDecisionType)) {
                    userState = contxtPath + "/icons/mobile/other/icon_erfd.png";
                } else if ("terminate".equals(valueGroupDecisionType)) {
                    userState = contxtPath + "/icons/mobile/other/icon_uhggr.png";
                } else if ("wait".equals(valueGroupDecisionType)
                    || "manualSuspended".equals(valueGroupDecisionType)) {
                    userState = contxtPath + "/icons/mobile/other/icon_ufdss.png";
                }
                getModel().setValue("userstate", userState, index);
            }
        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Row taps do nothing unless this configuration check passes.
        if (!WfConfigurationUtil.isYunzhijiaEnable()) {
            return;
        }
        // A blank openid on the row falls back to the useropenid field of the bos_user record
        // whose id is the row's userid.
        String openId = this.getModel().getValue("openid", evt.getRow()).toString();
        if (StringUtils.isEmpty(openId.trim())) {
            String userId = this.getModel().getValue("userid", evt.getRow()).toString();
            DynamicObject loadSingle =
                BusinessDataServiceHelper.loadSingle(userId, "bos_user", "useropenid");
            openId = loadSingle.getString("useropenid");
        }
        // If no openid is found either way, no client command is sent.
        if (StringUtils.isEmpty(openId.trim())) {
            return;
        }
        // The client command gets a map of the form {method: "personInfo", args: {openId: ...}}.
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("method", "personInfo");
        HashMap<String, String> person = new HashMap<>(16);
        person.put("openId", openId);
        map.put("args", person);
        this.getView().executeClientCommand("callYZJApi", new Object[] {map});
    }
}
