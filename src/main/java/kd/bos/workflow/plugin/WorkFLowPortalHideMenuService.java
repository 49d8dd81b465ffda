/*
 * Returns, for the portal, the menu ids to hide under at most one business app, based on the
 * request language, the multilingual-log setting and whether the ISC job manager is in use. Only
 * the app ids present as keys in the incoming map are considered. WF_APPID is handled first and
 * can be affected by either condition. The other three apps are affected only by the multilingual
 * condition.
 */
package kd.bos.workflow.plugin;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.portal.service.IPortalAppMenuFacade;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.jobexecutor.iscjobmanager.IscJobManagerUtil;

public class WorkFLowPortalHideMenuService implements IPortalAppMenuFacade {
	private static final String WF_APPID = "a479ec06000000ac";
	private static final String CTS_APPID = "18XR3MJ0W0ET";
	private static final String BPM_APPID = "194JD185SVFC";
	private static final String BEC_APPID = "0P2FWW95+QU6";

	@Override
	/**
	 * 此接口功能为指定菜单的可见性
	 * 
	 * 以appId作为key值，对应的value值为菜单id。
	 * 如AppA的id为“112233”，MenuA的id为“445566”，MenuB的id为“778899”， 则返回的map数据格式为：map.put("112233", new
	 * HashSet<>(Arrays.asList("445566", "778899")));
	 * 
	 * @param userId          当前登录用户ID
	 * @param appIdAndMenuIdMap 平台传入参数，代表当前门户待处理的业务应用ID（key）及其对应待隐藏的菜单ID（value）
	 * @return 需要隐藏的子系统Id及子系统下待隐藏的二级菜单Id集合
	 */
	public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId,
			Map<String, Set<String>> appIdAndMenuIdMap) {
		// An empty map is returned at once when WfUtils.isNotNullObject rejects the input, so no
		// app gets hidden menus.
		boolean isAppMapNotNull = WfUtils.isNotNullObject(appIdAndMenuIdMap);
		if(!isAppMapNotNull) {
		    return Collections.emptyMap();
		}
		// The enum names of the request language and zh_CN are compared. Multilingual menus are
		// hidden only when they differ and WfConfigurationUtil.isEnableShowMutiLangLog returns
		// false.
		boolean isNotZhCn = !Lang.zh_CN.name().equals(RequestContext.get().getLang().name());
		boolean hideMultiLangMenus = isNotZhCn && !WfConfigurationUtil.isEnableShowMutiLangLog();
		// 是否启用分布式作业调度器
        boolean hideIscMenus = !IscJobManagerUtil.isUseIscJobManager();
		// Only the keys of the input map are consulted; the menu id sets in its values are never
		// read.
		if (appIdAndMenuIdMap.containsKey(WF_APPID)) {
		    Set<String> menuIds = new HashSet<>(16);
		    if (hideIscMenus) {
                menuIds.add("2448754734923547648");
                menuIds.add("2431330816898393088");
		    }
		    // 非中文环境且未开启多语言日志显示时隐藏以下菜单
		    if (hideMultiLangMenus) {
                menuIds.add("1616568752738984960");
                menuIds.add("1629830981672257536");
                menuIds.add("1657874101462652928");
                menuIds.add("1489119380217279488");
                menuIds.add("M1A++W+C5FZ");
                menuIds.add("1742840749155684352");
                menuIds.add("M1B68/54Y00");
                menuIds.add("1403742472558897152");
                menuIds.add("142PCC=2QOC#hpce");
		    }
            // The WF_APPID entry is returned on its own and ends the method. When neither
            // condition added an id, the set is empty and control falls through to the other apps.
            if (!menuIds.isEmpty()) {
                Map<String, Set<String>> hideMenu = new HashMap<>(1);
                hideMenu.put(WF_APPID, menuIds);
                return hideMenu;
            }
		}
		// These apps are checked in the order BPM_APPID, BEC_APPID, CTS_APPID, and the first key
		// found wins. So the result holds one app even when the map contains several.
		if (hideMultiLangMenus) {
		    if (appIdAndMenuIdMap.containsKey(BPM_APPID)) {
	            Map<String, Set<String>> hideMenu = new HashMap<>(1);
	            Set<String> menuIds = new HashSet<>(16);
	            menuIds.add("1+N3S9GEQXU+");
	            menuIds.add("1742846353668576256");
	            menuIds.add("1+N4M03LBTFW");
	            menuIds.add("1+MYED7HC88#hpce");
	            hideMenu.put(BPM_APPID, menuIds);
	            return hideMenu;
	        }
		    if (appIdAndMenuIdMap.containsKey(BEC_APPID)) {
		        Map<String, Set<String>> hideMenu = new HashMap<>(1);
                Set<String> menuIds = new HashSet<>(16);
                menuIds.add("0P2FXIPV3SL#hpce");
                hideMenu.put(BEC_APPID, menuIds);
                return hideMenu;
            }
		    if (appIdAndMenuIdMap.containsKey(CTS_APPID)) {
		        Map<String, Set<String>> hideMenu = Maps.newHashMapWithExpectedSize(1);
                Set<String> menuIds = Sets.newHashSetWithExpectedSize(2);
                menuIds.add("1721664622802516992");
                menuIds.add("1854991398609147904");
                hideMenu.put(CTS_APPID, menuIds);
                return hideMenu;
		    }
		}
		// This is reached when no rule applied, for example a zh_CN request whose map lacks
		// WF_APPID, or in which the ISC job manager is in use.
		return Collections.EMPTY_MAP;
	}
}
