/*
 * Eagerly created singleton that maps type keys to strategy instances, and follow-up type keys to
 * the strategy that handles them. Both maps are filled only in the private constructor, and no
 * method changes them afterwards. Either getter returns null for an unknown key.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 参与者类型策略注册表
 * 单例模式
 */
public final class ParticipantTypeStrategyRegistry {

    private static final ParticipantTypeStrategyRegistry INSTANCE = new ParticipantTypeStrategyRegistry();

    private final Map<String, ParticipantTypeStrategy> strategyMap = new LinkedHashMap<>(16);
    private final Map<String, ParticipantTypeStrategy> followUpTypeMap = new LinkedHashMap<>(16);

    private ParticipantTypeStrategyRegistry() {
        register(new PersonStrategy());
        register(new PositionStrategy());
        register(new RoleStrategy());
        register(new OrgRelationStrategy());
        register(new PersonRelationStrategy());

        // Follow-up entries reuse instances that are already registered, so the register calls
        // must come first, or getStrategy would return null here. All three role_org variants
        // resolve to the role strategy.
        registerFollowUpType("role_org", getStrategy("role"));
        registerFollowUpType("role_org_bill", getStrategy("role"));
        registerFollowUpType("role_org_form", getStrategy("role"));
        registerFollowUpType("org_relation", getStrategy("org_relation"));
    }

    public static ParticipantTypeStrategyRegistry getInstance() {
        return INSTANCE;
    }

    private void register(ParticipantTypeStrategy strategy) {
        // Keyed by the strategy's own getType value, so a later strategy with the same type
        // replaces the earlier one.
        strategyMap.put(strategy.getType(), strategy);
    }

    private void registerFollowUpType(String followUpType, ParticipantTypeStrategy strategy) {
        followUpTypeMap.put(followUpType, strategy);
    }

    public ParticipantTypeStrategy getStrategy(String type) {
        return strategyMap.get(type);
    }

    /**
     * 根据追问类型获取策略
     */
    public ParticipantTypeStrategy getStrategyByFollowUpType(String followUpType) {
        return followUpTypeMap.get(followUpType);
    }
}
