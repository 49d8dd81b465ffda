/*
 * Attaches a help tooltip to a list column for the business trace number. The tooltip shows
 * localized text whose #{0} placeholder is rendered as a single link, with its label and URL taken
 * from the resource bundle and the network configuration.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.list.ListColumn;
import kd.bos.message.config.WorkflowNetworkConfigProperties;

/**
 * 工作流消息提示方法
 */
public class WorkflowTipsUtils {
	/**
	 * 业务跟踪号悬浮标识
	 *
	 * @param listColumn
	 */
	public static void setBiztracenoTips(ListColumn listColumn) {
		Tips ctlTips = new Tips();
		LocaleString content = ResManager.getLocaleString(
				"业务跟踪号是端到端业务从发起到结束的重要信息，是业务流服务中一个流程的唯一身份标识，用户可以通过【业务跟踪号】快速定位业务流程；默认【业务跟踪号】为业务流程“首单”（第一个单据）的单据编号 #{0}",
				"WorkflowTipsUtils_0", "bos-wf-formplugin");
		ctlTips.setContent(content);
		// Link mode makes the tooltip read linkData: the "index" entry 0 pairs with the #{0}
		// placeholder, "name" is the link label and "code" is the link target.
		ctlTips.setLink(true);
		List<Map<String, Object>> linkData = new ArrayList<>(1);
		Map<String, Object> map = new HashMap<>(1);
		map.put("index", 0);
		map.put("name", ResManager.getLocaleString("帮助文档", "WorkflowTipsUtils_1", "bos-wf-formplugin"));
		map.put("code", WorkflowNetworkConfigProperties.getBizTraceNoUrl());
		linkData.add(map);
		ctlTips.setLinkData(linkData);
		listColumn.setCtlTips(ctlTips);
	}
}
