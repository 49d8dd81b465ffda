/*
 * Carries the outcome of a participant strategy's additional-configuration check as an immutable
 * value: one of three statuses plus the data that status needs. Instances come only from the
 * static factories, because the constructor is private, and each factory fills a fixed subset of
 * fields and leaves the rest null. OrgRelationStrategy creates one in checkAdditionalConfig and
 * reads its resolved data or candidates in the other methods that take it as a parameter. The is*
 * methods each compare the single status field, so exactly one of them is true for any instance.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 附加配置检查结果。
 * <p>
 * 表示策略检查后的三种状态：已就绪、需要选择跟进项、需要表单补充配置。
 * </p>
 */
public class AdditionalConfigResult {

    /**
     * 检查状态枚举
     */
    public enum Status {
        /** 所有配置已就绪，可以构建参与人数据 */
        COMPLETE,
        /** 需要用户从跟进列表中选择补充信息（展示选择 section） */
        NEED_SELECTION,
        /** 需要用户通过表单补充配置 */
        NEED_FORM
    }

    /**
     * Shared result for complete() without data; every payload field is null, so all no-argument
     * complete() calls return this same object.
     */
    public static final AdditionalConfigResult COMPLETE_INSTANCE = new AdditionalConfigResult(Status.COMPLETE, null, null, null, null);

    private final Status status;
    /**
     * Set only by needSelection; null for the other statuses.
     */
    private final JSONArray candidates;
    /**
     * Set by needSelection and needForm, and null for COMPLETE results, including the shared
     * instance.
     */
    private final String followUpType;
    private final String description;
    /** 已解析的配置数据（COMPLETE 时可携带策略提取的结构化字段，供 buildParticipantData 直接使用） */
    private final JSONObject resolvedData;

    private AdditionalConfigResult(Status status, JSONArray candidates,
                                   String followUpType, String description,
                                   JSONObject resolvedData) {
        this.status = status;
        this.candidates = candidates;
        this.followUpType = followUpType;
        this.description = description;
        this.resolvedData = resolvedData;
    }

    /**
     * 创建完成状态的结果（无需附加数据）
     */
    public static AdditionalConfigResult complete() {
        return COMPLETE_INSTANCE;
    }

    /**
     * 创建完成状态的结果，并携带策略提取的解析好的数据，
     * 供 {@code buildParticipantData} 直接使用。
     */
    public static AdditionalConfigResult complete(JSONObject resolvedData) {
        // Stores the given object by reference, so later changes the caller makes to it are
        // visible through getResolvedData.
        return new AdditionalConfigResult(Status.COMPLETE, null, null, null, resolvedData);
    }

    /**
     * 创建需要选择跟进项的结果
     *
     * @param followUpType 跟进类型标识
     * @param candidates   候选列表
     * @param description  描述
     */
    public static AdditionalConfigResult needSelection(String followUpType,
                                                        JSONArray candidates,
                                                        String description) {
        return new AdditionalConfigResult(Status.NEED_SELECTION, candidates, followUpType, description, null);
    }

    /**
     * 创建需要表单补充配置的结果
     *
     * @param followUpType 跟进类型标识
     * @param description  描述
     */
    public static AdditionalConfigResult needForm(String followUpType, String description) {
        return new AdditionalConfigResult(Status.NEED_FORM, null, followUpType, description, null);
    }

    public boolean isComplete() {
        return status == Status.COMPLETE;
    }

    public boolean isNeedSelection() {
        return status == Status.NEED_SELECTION;
    }

    public boolean isNeedForm() {
        return status == Status.NEED_FORM;
    }

    public Status getStatus() {
        return status;
    }

    public JSONArray getCandidates() {
        return candidates;
    }

    public String getFollowUpType() {
        return followUpType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 获取策略提取的解析好的数据。
     * <p>
     * 仅当 COMPLETE 状态时可能携带数据，供 {@code buildParticipantData} 直接使用。
     * 如果为 null 则表示无额外解析数据。
     * </p>
     */
    public JSONObject getResolvedData() {
        // Always null for the shared COMPLETE_INSTANCE and for every NEED_SELECTION or NEED_FORM
        // result, since those factories pass null here.
        return resolvedData;
    }
}
