/*
 * Aggregates shared-property configs from many stencils into general and advanced maps keyed by
 * group.property, keeping first-seen order. The adding methods are synchronized, while the getters
 * return fresh list snapshots whose elements are still the live merged configs.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * Shared properties of all stencils loaded in one language, merged by property key.
 */
public class ShareInfo {

    private Map<String, ShareConfig> generalSharedConfigs = new LinkedHashMap<>();

    private Map<String, ShareConfig> advanceSharedConfigs = new LinkedHashMap<>();

    public List<ShareConfig> getGeneralSharedConfigs() {
        return new ArrayList<>(generalSharedConfigs.values());
    }

    public List<ShareConfig> getAdvanceSharedConfigs() {
        return new ArrayList<>(advanceSharedConfigs.values());
    }

	public synchronized void addGeneralSharedConfigs(Collection<ShareConfig> configs) {
		merge(generalSharedConfigs, configs);
	}

	public synchronized void addAdvanceSharedConfigs(Collection<ShareConfig> configs) {
		merge(advanceSharedConfigs, configs);
	}

    /**
     * A null collection is a no-op. The first config for a key is stored as a copy, so stencil
     * types merged into it later never reach the caller's object; later configs only add their
     * stencil types. Example: stencils A then B both sharing base.name leave one entry with types
     * [A, B].
     */
    private static void merge(Map<String, ShareConfig> target, Collection<ShareConfig> configs) {
        if (configs == null) {
            return;
        }
        for (ShareConfig config : configs) {
            String key = config.getGroup() == null ? config.getProperty()
                    : config.getGroup() + "." + config.getProperty();
            ShareConfig existing = target.get(key);
            if (existing == null) {
                target.put(key, config.copy());
            } else {
                for (String stencilType : config.getStencilTypes()) {
                    existing.addStencilType(stencilType);
                }
            }
        }
    }

	private void merge(List<ShareConfig> target, Collection<ShareConfig> configs) {
		for (ShareConfig config : configs) {
			ShareConfig exist = null;
			for (ShareConfig c : target) {
				if (c.getKey().equals(config.getKey())) {
					exist = c;
					break;
				}
			}
			if (exist == null) {
				target.add(config);
			} else {
				for (String type : config.getStencilTypes()) {
					if (!exist.getStencilTypes().contains(type)) {
						exist.getStencilTypes().add(type);
					}
				}
			}
		}
	}
}
