/*
 * Migrates workflow administrator records into per-admin groups under a fixed root group, then
 * rebuilds the root group's members from a permission role. update() is the entry point and uses a
 * shared cache flag to skip or guard the run. On a run it purges admin rows that have no org or
 * app entries, creates one group per remaining admin in its own transaction, and repoints each
 * admin at its new group. It then deletes and recreates the root group's users from the role and
 * writes a change log.
 */
package kd.bos.workflow.runtime.update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.param.AppParam;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

/**
 * Stateless apart from the logger and shared instance, so callers use get() rather than
 * constructing it.
 */
public class WfAdminDataUpdater {

	private static final Log logger = LogFactory.getLog(WfAdminDataUpdater.class);

	private static WfAdminDataUpdater instance = new WfAdminDataUpdater();

	/**
	 * Id of the root admin group; every migrated group takes this as parentid, and role users are
	 * attached to it directly.
	 */
	private static Long ROOT_ADMIN_GROUP_ID = 100000L;

	private static final String LOG_TYPE_SYNC_ROLE_DATA = "syncRoleData";

	private static final String LOG_OP_SYNC_ROLE_DATA = "syncroledata";

	public static WfAdminDataUpdater get() {
		return instance;
	}

	public static String getUpdateConfirmTip() {
		return ResManager.loadKDString("暂无数据，请前往流程数据管理（原流程管理员）菜单进行升级。要跳转至升级页面吗？", "WfAdminDataUpdater_2",
				"bos-wf-formplugin");
	}

	/**
	 * Returns true only when no type "0" group exists besides the root and at least one admin user
	 * still has groupid 0; for example, 0 groups and 3 such users gives true. Any other result
	 * stores "1" in the cache so later calls return false without querying.
	 */
	public boolean needUpdate() {
		String value = WfCacheHelper.getAdminUpdateCache();
		if ("1".equals(value)) {
			return false;
		}
		QFilter qf = new QFilter("id", "!=", ROOT_ADMIN_GROUP_ID);
		QFilter qf1 = new QFilter("type", "=", "0");
		int groupSize = ORM.create().count("WfAdminDataUpdater-countGroup", "wf_admin_group_detail",
				new QFilter[] { qf, qf1 });
		int userSize = ORM.create().count("WfAdminDataUpdater-countUser", "wf_admin_user",
				new QFilter[] { new QFilter("groupid", "=", 0L) });
		if ((groupSize == 0) && (userSize > 0)) {
			return true;
		}
		WfCacheHelper.putAdminUpdateCache("1");
		return false;
	}

	public void update() {
		// Any non-empty flag stops the run: "1" means nothing to do, and "0" means a run is
		// already in progress.
		if (WfUtils.isNotEmpty(WfCacheHelper.getAdminUpdateCache())) {
			logger.debug("WfAdminDataUpdater inCache return");
			return;
		}
		if (needUpdate()) {
			logger.debug("WfAdminDataUpdater start");
			try {
				// Marks the run as in progress before any data changes.
				WfCacheHelper.putAdminUpdateCache("0");
				deleteNoEntryDataUsers();
				QFilter qf = new QFilter("groupid", "!=", ROOT_ADMIN_GROUP_ID);
				DynamicObject[] admins = BusinessDataServiceHelper.load("wf_admin_user",
						"id,adminuserid,adminname,admintype,status,groupid,createdate,modifydate",
						new QFilter[] { qf });
				Set<Long> usersOpenedSysParm = findUsersOpenedSysParam(Arrays.asList(admins));
				// Runs in its own new transaction, so a failure here rolls back the group inserts
				// but not the purge done just before it.
				batchInsertAdminGroup(Arrays.<DynamicObject>asList(admins), usersOpenedSysParm);
				batchInsertRoleUsers();
				WfCacheHelper.putAdminUpdateCache("1");
			} catch (Exception e) {
				logger.error("WfAdminDataUpdater update error:", e);
			} finally {
				// The flag is cleared even after success, so the next call decides again through
				// needUpdate().
				WfCacheHelper.removeAdminUpdateCache();
			}
			logger.debug("WfAdminDataUpdater end");
		}
	}

	/**
	 * Returns the user ids whose main org has the filterdatabyorg app parameter set to TRUE. The
	 * maps from getUserMainOrgId are read as user id to org id. For example, if user 7's main org
	 * is 100 and org "100" has the flag set, the result contains 7.
	 */
	private Set<Long> findUsersOpenedSysParam(List<DynamicObject> admins) {
		Set<Long> ret = new HashSet();
		if (WfUtils.isEmptyForCollection(admins)) {
			return ret;
		}

		List<Long> userIds = new ArrayList();
		Map<Long, Long> openedSysParmOrgs = new HashMap();
		for (DynamicObject admin : admins) {
			Object user = admin.get("adminuserid");
			if ((user instanceof DynamicObject)) {
				userIds.add(Long.valueOf(((DynamicObject) user).getLong("id")));
			}
		}
		List<Map<Long, Long>> allMainOrg = UserServiceHelper.getUserMainOrgId(userIds);
		List<Long> orgIds = new ArrayList();
		if (WfUtils.isNotEmptyForCollection(allMainOrg)) {
			for (Map<Long, Long> m : allMainOrg) {
				if (null == m) {
					continue;
				}
				m.entrySet().forEach(e -> orgIds.add(e.getValue()));
			}
		}

		// collect the main orgs whose "filterdatabyorg" parameter is turned on
		if (!orgIds.isEmpty()) {
			AppParam param = new AppParam();
			param.setAppId("a479ec06000000ac");
			param.setViewType("01");
			Map<String, Map<String, Object>> sysParams = SystemParamServiceHelper
					.loadBatchAppParameterByOrgFromCache(param, orgIds);
			if (null != sysParams) {
				sysParams.entrySet().forEach(e -> {
					if (null != e.getValue()) {
						Object v = ((Map) e.getValue()).get("filterdatabyorg");
						if (Boolean.TRUE.equals(v)) {
							// The parameter map is keyed by the org id as a string, so it is
							// parsed back to Long to match the org ids collected above.
							Long orgId = Long.parseLong(e.getKey());
							openedSysParmOrgs.put(orgId, orgId);
						}
					}
				});
			}
		}

		if (WfUtils.isNotEmptyForCollection(allMainOrg)) {
			for (Map<Long, Long> m : allMainOrg) {
				if (null == m) {
					continue;
				}
				m.entrySet().forEach(e -> {
					if (openedSysParmOrgs.containsKey(e.getValue())) {
						ret.add(e.getKey());
					}
				});
			}
		}

		return ret;
	}

	/**
	 * Builds one wf_admin_group per admin and saves all of them. It then updates the admins
	 * themselves, so each admin's groupid points to its own group. Any exception marks the
	 * transaction for rollback and is rethrown, which leaves it to update() to log.
	 */
	private void batchInsertAdminGroup(List<DynamicObject> admins, Set<Long> usersUsedSysParm) {
		logger.debug("WfAdminDataUpdater batchInsertAdminGroup in");
		if (WfUtils.isEmptyForCollection(admins)) {
			return;
		}
		TXHandle tx = TX.requiresNew();
		try {
			List<DynamicObject> groups = new ArrayList(admins.size());
			// Index of the admin in the list, starting at 1, used to build sequential group
			// numbers.
			int index = 1;

			List<Long> userIdList = new ArrayList(admins.size());
			List<Long> pks = new ArrayList(admins.size());
			for (DynamicObject admin : admins) {
				Object user = admin.get("adminuserid");
				if ((user instanceof DynamicObject)) {
					userIdList.add(Long.valueOf(((DynamicObject) user).getLong("id")));
				}
				pks.add(Long.valueOf(admin.getLong("id")));
			}

			Map<Long, ILocaleString> userInfoMap = new HashMap();
			if (WfUtils.isNotEmptyForCollection(userIdList)) {
				userInfoMap = WfDataAdminUtils.getUserNameMap(userIdList);
			}

			// Looks up org types by the admin row ids but returns them keyed by user id, which is
			// why the loop below looks them up with userId.
			Map<Long, Set<String>> userOrgTypes = getOrgTypeInfos(pks);

			// Collects the row ids of admins whose status is not "1", before the status is forced
			// to "1" below.
			List<Long> enabledUserPks = new ArrayList(1);

			for (DynamicObject admin : admins) {
				Object user = admin.get("adminuserid");
				Long userId = Long.valueOf(0L);
				if ((user instanceof DynamicObject)) {
					userId = Long.valueOf(((DynamicObject) user).getLong("id"));
				}
				DynamicObject group = BusinessDataServiceHelper.newDynamicObject("wf_admin_group");
				// The group reuses the admin row's id, so the admin's groupid and the group's id
				// match.
				group.set("id", admin.get("id"));
				// Gives the first admin "1001" and the tenth "1010".
				group.set("number", formatLevel2Number(index));
				ILocaleString groupName = WfMultiLangUtils.jointILocaleString(userInfoMap.get(userId),
						ResManager.getLocaleString("分组", "WfAdminDataUpdater_1", "bos-wf-formplugin"), "");
				group.set("groupname", groupName);
				group.set("description", groupName);
				group.set("creatorid", Long.valueOf(1L));
				group.set("modifierid", Long.valueOf(1L));
				group.set("createdate", admin.getDate("createdate"));
				group.set("modifydate", admin.getDate("modifydate"));
				group.set("parentid", ROOT_ADMIN_GROUP_ID);
				group.set("ifleft", "1");
				group.set("level", Long.valueOf(2L));
				group.set("type", "0");

				String defaultOrgViewType = "15";
				// The view type is "01" only when the user's set of org types is exactly {"01"}. A
				// missing set or any mix of types falls back to "15".
				if ((userOrgTypes.get(userId) != null) && (((Set) userOrgTypes.get(userId)).size() == 1)
						&& ("01".equals(new ArrayList(userOrgTypes.get(userId)).get(0)))) {
					defaultOrgViewType = "01";
				}
				group.set("orgviewtype", defaultOrgViewType);

				group.set("appsyncsup", "0");
				group.set("orgsyncsup", "0");
				boolean enable = "1".equals(admin.getString("status"));
				// Org filtering is switched on only for admins that were enabled and whose main
				// org has the parameter set.
				if ((enable) && (usersUsedSysParm.contains(userId))) {
					group.set("orgusestatus", "1");
				} else {
					group.set("orgusestatus", "0");
				}
				group.set("appusestatus", "0");

				groups.add(group);

				if (!enable) {
					enabledUserPks.add(Long.valueOf(admin.getLong("id")));
				}

				// Every migrated admin ends up enabled and typed "user"; the former disabled state
				// is applied through the entry updates below.
				admin.set("groupid", admin.get("id"));
				admin.set("admintype", "user");
				admin.set("status", "1");

				index++;
			}
			logger.debug("WfAdminDataUpdater batchInsertAdminGroup save groups and update users");
			SaveServiceHelper.save(groups.toArray(new DynamicObject[groups.size()]));
			SaveServiceHelper.update((DynamicObject[]) admins.toArray(new DynamicObject[admins.size()]));

			// Runs inside the same transaction, so these entry updates roll back together with the
			// saved groups.
			updateOrgEntryAndAppEntry(enabledUserPks);
		} catch (Exception e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.close();
		}
	}

	/**
	 * Builds a map from user id to the set of distinct non-empty org types, counting only admins
	 * with fstatus '1'. Rows whose forgtype is null or empty, such as unmatched left-join rows,
	 * are skipped.
	 */
	private Map<Long, Set<String>> getOrgTypeInfos(List<Long> pks) {
		Map<Long, Set<String>> ret = new HashMap();
		if (WfUtils.isEmptyForCollection(pks)) {
			return ret;
		}

		String sql = "select a.fuserid,b.forgtype from t_wf_admins a left join t_wf_adminsentry b on a.fid=b.fid where a.fstatus ='1' and b.fid in ("
				+ WfUtils.getQuestionMarkList(pks.size()) + ")";
		try (DataSet ds = DB.queryDataSet("WfAdminDataUpdater.getOrgTypeInfos", DBRoute.workflow, sql,
				pks.toArray())) {
			Iterator<Row> iter = ds.iterator();
			while (iter.hasNext()) {
				Row row = iter.next();
				Long userId = row.getLong("fuserid");
				String orgType = row.getString("forgtype");
				if (WfUtils.isEmpty(orgType))
					continue;
				if (!ret.containsKey(userId)) {
					ret.put(userId, new HashSet());
				}
				((Set) ret.get(userId)).add(orgType);
			}
		}
		return ret;
	}

	/**
	 * Replaces the root group's members with the current members of the fixed role. Each recreated
	 * user is enabled and of type "user". The per-user admin cache is cleared so that rights are
	 * recomputed. Nothing is saved or logged when the role has no users.
	 */
	public void batchInsertRoleUsers() {
		logger.debug("WfAdminDataUpdater batchInsertRoleUsers in");
		// Deleting first keeps repeated runs from duplicating root-group users.
		deleteRoleUsers();

		List<Long> roleUsers = PermissionServiceHelper.getUsersByRoleID("1GB7AW=QYD2S");
		List<DynamicObject> users = new ArrayList(roleUsers.size());
		if (WfUtils.isNotEmptyForCollection(roleUsers)) {
			Map<Long, ILocaleString> userInfoMap = WfDataAdminUtils.getUserNameMap(roleUsers);
			roleUsers.forEach(userId -> {
				DynamicObject user = BusinessDataServiceHelper.newDynamicObject("wf_admin_user");
				user.set("adminuserid", userId);
				user.set("adminname", userInfoMap.get(userId).getLocaleValue());
				user.set("admintype", "user");
				user.set("status", "1");
				user.set("groupid", ROOT_ADMIN_GROUP_ID);

				users.add(user);

				AdminLevelControlManager.get().removeWfAdminCache(String.valueOf(userId));
			});
			SaveServiceHelper.save(users.toArray(new DynamicObject[0]));
			addSyncRoleDataLog(userInfoMap);
		}
	}

	/**
	 * Builds a detail text of the form "name（id）" for each user, with entries separated by "，".
	 * For two users this gives "A（1），B（2）". The log is attributed to the current request user, and
	 * failures are only logged so that they do not undo the sync.
	 */
	private void addSyncRoleDataLog(Map<Long, ILocaleString> userInfoMap) {
		try {
			ILocaleString title = ResManager.getLocaleString("同步流程数据管理员数据", "WfAdminUserListPlugin_18",
					"bos-wf-formplugin");
			ILocaleString detail = ResManager.getLocaleString("同步流程数据管理分组用户：", "WfAdminUserListPlugin_19",
					"bos-wf-formplugin");
			int i = 0;
			for (Map.Entry<Long, ILocaleString> entry : userInfoMap.entrySet()) {
				i++;
				BaseChangeLogsUtil.mulitLangAppendString(detail, entry.getValue().getLocaleValue()
						+ WfUtils.getSymbolByLanguage("（") + entry.getKey() + WfUtils.getSymbolByLanguage("）"));
				// Skips the separator after the last entry.
				if (i >= userInfoMap.size()) {
					continue;
				}
				BaseChangeLogsUtil.mulitLangAppendString(detail, WfUtils.getSymbolByLanguage("，"));
			}
			BaseChangeLogsUtil.addLog(Long.valueOf(0L), LOG_TYPE_SYNC_ROLE_DATA, LOG_OP_SYNC_ROLE_DATA, title, detail,
					RequestContext.get().getUserId());
		} catch (Exception e) {
			logger.error("addChangLog_记录管理员分组操作日志发生异常, e = ", e);
		}
	}

	private void deleteRoleUsers() {
		QFilter qFilter = new QFilter("groupid", "=", ROOT_ADMIN_GROUP_ID);
		DeleteServiceHelper.delete("wf_admin_user", new QFilter[] { qFilter }, 10000);
	}

	/**
	 * Numbers below 999 are zero-padded to three digits after "1", so 5 becomes "1005" and 998
	 * becomes "1998". From 999 on, the last three characters of a generated id are used, and
	 * "1XXX" is returned if that id has three or fewer characters.
	 */
	private String formatLevel2Number(int number) {
		if (number < 999) {
			return "1" + String.format("%03d", new Object[] { Integer.valueOf(number) });
		}
		String s = ID.genStringId();
		if (s.length() > 3) {
			return "1" + s.substring(s.length() - 3);
		}
		return "1XXX";
	}

	/**
	 * Deletes admin rows that have neither an org entry nor an app entry. Both left joins must
	 * find no row for an admin to qualify. Deletes run in batches of 500 ids.
	 */
	private void deleteNoEntryDataUsers() {
		Set<Long> delIds = new HashSet(1);
		StringBuilder sql = new StringBuilder();
		sql.append("select a.fid ");
		sql.append("from t_wf_admins a left join t_wf_adminsentry b on a.fid=b.fid ");
		sql.append("left join t_wf_adminsappentry c on a.fid=c.fid ");
		sql.append("where b.forgid is null and c.fbizapp is null ");
		try (DataSet ds = DB.queryDataSet("WfAdminDataUpdater.DeleteNoEntryDataUsers", DBRoute.workflow,
				sql.toString(), null)) {
			Iterator<Row> iter = ds.iterator();
			while (iter.hasNext()) {
				Row row = iter.next();
				delIds.add(row.getLong("fid"));
			}
		}

		String delSql = "delete from t_wf_admins where fid in (?)";
		WfDBUtils.executeBatchDeleteByIn(delSql, Arrays.asList(delIds.toArray()), 500, true);
	}

	/**
	 * For the given admin row ids, sets fincludesuborg to '2' on their org entries and freceivemsg
	 * to '0' on their app entries. Both statements run in batches of 500 ids.
	 */
	private void updateOrgEntryAndAppEntry(List<Long> enabledUserPks) {
		String updateSql1 = "update t_wf_adminsentry set fincludesuborg='2' where fid in (?)";
		WfDBUtils.executeBatchDeleteByIn(updateSql1, Arrays.asList(enabledUserPks.toArray()), 500, true);

		String updateSql2 = "update t_wf_adminsappentry set freceivemsg='0' where fid in (?)";
		WfDBUtils.executeBatchDeleteByIn(updateSql2, Arrays.asList(enabledUserPks.toArray()), 500, true);
	}
}
