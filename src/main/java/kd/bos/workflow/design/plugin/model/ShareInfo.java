package kd.bos.workflow.design.plugin.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 共享属性汇总：同一属性被多个节点共享时合并其节点类型
 */
public class ShareInfo {

	private List<ShareConfig> generalSharedConfigs = new ArrayList<>();

	private List<ShareConfig> advanceSharedConfigs = new ArrayList<>();

	public List<ShareConfig> getGeneralSharedConfigs() {
		return generalSharedConfigs;
	}

	public List<ShareConfig> getAdvanceSharedConfigs() {
		return advanceSharedConfigs;
	}

	public synchronized void addGeneralSharedConfigs(Collection<ShareConfig> configs) {
		merge(generalSharedConfigs, configs);
	}

	public synchronized void addAdvanceSharedConfigs(Collection<ShareConfig> configs) {
		merge(advanceSharedConfigs, configs);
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
