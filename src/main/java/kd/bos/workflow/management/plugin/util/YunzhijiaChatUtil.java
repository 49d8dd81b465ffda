/*
 * Resolves a remote chat group id for a set of users, keeping one cached group per member set and
 * repairing or recreating it when needed. getImGroupIdByOpenIds builds a cache key from the sorted
 * open ids plus tenant, current user, business key and owner flag. On a cache miss it creates a
 * group; on a hit, checkGroupValidity fetches the members, treats an empty list as a dissolved
 * group and recreates it, and otherwise adds any missing ids. Every remote call first gets an
 * access token through getAccessToken, whose eid and secret come from cached app parameters or the
 * database. addUserToChatGroup and setYzjChatGroupTheme reuse the same token and membership steps,
 * and the theme call records success in cache for seven days.
 */
package kd.bos.workflow.management.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.param.ParameterOrgUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 云之家聊天工具类
 */
public class YunzhijiaChatUtil {

    /**
     * Name of a system property; when it holds a non-blank value at class load, it replaces the
     * default IMSDK_GROUP_CREATE path.
     */
    private static final String YUN_ZHI_JIA_CREATE_GROUP_URL = "YunZhiJiaCreateGroupURL";
    /**
     * JSON keys shared by the gateway request bodies and by the result maps; GROUP_ID and CREATED
     * make up the map returned by getImGroupIdByOpenIds.
     */
    private static final String USER_NAME = "userName";
    private static final String APPLICATION_JSON = "application/json";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String GROUP_ID = "groupId";
    private static final String CURRENT_UID = "currentUid";
    private static final String SUCCESS = "success";
    private static final String CREATED = "created";
    private static final String USER_IDS = "userIds";
    private static final String GROUP_NAME = "groupName";

    private static Log logger = LogFactory.getLog(YunzhijiaChatUtil.class);
    /**
     * Base host prefixed to every endpoint path; the static block below assigns it from a system
     * property.
     */
    private static String YUNZHIJIA_HOST = "";

    /**
     * 云之家创建群组地址
     */
    public static String IMSDK_GROUP_CREATE = "/imsdk/open/group/create.do";

    static {
        // Properties are read once when the class loads, so setting them later has no effect on
        // URLs built here.
        YUNZHIJIA_HOST = System.getProperty("YunZhiJiaAppHost");
        // A missing or whitespace-only value keeps the default create path.
        if (System.getProperty(YUN_ZHI_JIA_CREATE_GROUP_URL) != null && System.getProperty(YUN_ZHI_JIA_CREATE_GROUP_URL).trim().length() > 0) {
            IMSDK_GROUP_CREATE = System.getProperty(YUN_ZHI_JIA_CREATE_GROUP_URL);
        }
    }

    /**
     * 创建群聊接口
     */
    private static final String API_GROUP_CREATE = "/gateway/xtinterface/group/createGroup?accessToken=";

    /**
     * 更新群组主题
     */
    private static final String API_THEME_URL = "/gateway/xtinterface/banner/create?accessToken=";

    /**
     * 群组用户列表
     */
    private static final String API_GROUP_USERS = "/gateway/xtinterface/group/groupUsers?accessToken=";

    /**
     * 群组添加用户
     */
    private static final String API_GROUP_ADD_USERS = "/gateway/xtinterface/group/addGroupUser?accessToken=";

    /**
     * 获取token
     */
    private static final String API_TOKEN_URL = "/gateway/oauth2/token/getAccessToken";

    /**
     * 根据OpenId，获取云之家群组Id
     * 先从缓存中按业务key获取群组，获取不到则新建群组；获取到则根据群组id判断群组是否解散。
     *
     * @param user      用户信息，可带群组名称
     * @param chatUsers 群聊用户。
     * @return 群组id和是否被新创建。
     */
    public Map<String, Object> getImGroupIdByOpenIds(Map<String, String> user, List<Map<String, String>> chatUsers) {
        logger.info("@Yunzhijiachat:开始调用getImGroupIdByOpenIds。");
        // A null or empty user list returns an empty map before the request context is read or any
        // remote call is made.
        if (chatUsers == null || chatUsers.isEmpty()) {
            return Collections.emptyMap();
        }

        // businessKey and assignGroupOwner end up holding the values of the last chatUsers entry,
        // because the loop overwrites them on each pass; an entry with no flag parses as false.
        String businessKey = StringUtils.getEmpty();
        Boolean assignGroupOwner = Boolean.TRUE;
        // The set drops repeated names; the names are later joined into the default group name.
        Set<Object> userNames = new HashSet<>(16);
        List<String> openIds = new ArrayList<>(10);

        for (Map<String, String> mp : chatUsers) {
            // One entry's openId may hold several comma-separated ids, which are flattened into
            // openIds with duplicates kept, e.g. entries "a,b" and "c" give [a, b, c].
            List<String> ids = Arrays.asList(org.apache.commons.lang.StringUtils.split(mp.get("openId"), ','));
            openIds.addAll(ids);
            userNames.add(mp.get(USER_NAME));
            businessKey = mp.get("businessKey");
            assignGroupOwner = Boolean.parseBoolean(mp.get("assignGroupOwner"));
        }

        String tenantId = RequestContext.get().getTenantId();
        String currUserOpenId = RequestContext.get().getUserOpenId();
        // Sorting inside the key builder makes the same members in any order map to the same cache
        // entry.
        String erpCachedGroupType = getErpCachedGroupType(tenantId, currUserOpenId, openIds, businessKey, assignGroupOwner);
        Map<String, String> cachedErpChatGroup = CacheLoginData.getCache(erpCachedGroupType);
        // A null or empty cached map counts as no group, so a new one is created and cached under
        // this key.
        if (cachedErpChatGroup == null || cachedErpChatGroup.size() == 0) {
            logger.info("@Yunzhijiachat:群组不存在，重新创建...");
            // 说明目前系统缓存中无群组信息
            return createYzjChatGroup(openIds, userNames, erpCachedGroupType, user);
        }

        logger.info("@Yunzhijiachat:成功从云ERP缓存中获取群组。");
        // 1、根据群组id来获取群成员用户信息
        // 2、判断群组成员变更情况
        // 3、如果有成员不在群中，则调用接口添加群成员
        // 4、如果群组已解散或添加成员失败，则需要重新建群。
        return checkGroupValidity(user, userNames, openIds, erpCachedGroupType, cachedErpChatGroup);
    }


    /**
     * 群组解散状态检测
     */
    private Map<String, Object> checkGroupValidity(Map<String, String> user, Set<Object> userNames, List<String> openIds,
                                                   String erpCachedGroupType, Map<String, String> cachedErpChatGroup) {
        // A token is needed before membership can be checked; without one, an empty map is
        // returned and the cache is left as it was.
        String accessToken = getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            logger.error("@checkGroupValidity：从云之家获取token为空...");
            return Collections.emptyMap();
        }

        // 群组存在，尝试调用群成员接口，判断获取的群id是否被销毁。
        String groupId = cachedErpChatGroup.get(GROUP_ID);
        // getGroupMembers also returns an empty list on any request failure, so a network error is
        // treated like a dissolved group and leads to a new group that replaces the cache entry.
        List<String> members = getGroupMembers(accessToken, groupId);

        if (null == members || members.isEmpty()) {
            logger.info("群组已经解散，重新创建。");
            // 群组已经销毁了。
            return createYzjChatGroup(accessToken, openIds, userNames, erpCachedGroupType, user);
        }

        // created is false because the cached group is reused.
        Map<String, Object> groupInfo = new HashMap<>(2);
        groupInfo.put(GROUP_ID, groupId);
        groupInfo.put(CREATED, false);
        // Only ids that are missing from the group are computed; people in the group who were not
        // requested are left in place.
        List<String> notExistMembers = getNotExistMembers(members, user, openIds);
        if (notExistMembers.isEmpty()) {
            logger.info("无新成员加入，直接返回当前群组信息.");
            return groupInfo;
        } else {
            // 可能有人退群了，or有新增人员加入 。
            try {
                logger.info("有群成员退出群组或者有新成员加入，需要重新添加成员。");
                // 以现有群成员作为操作人，补齐缺少的成员。
                addNewMemberToGroup(accessToken, groupId, notExistMembers, members.get(0));
            } catch (Exception e) {
                logger.error("添加新成员失败，成员id为【" + JSON.toJSONString(members) + "】，当前用户信息为【" + JSON.toJSONString(user) + "】，群组id为：" + groupId + "，重建群组...", e);
                // If adding members fails, a fresh group is created, and its id overwrites the
                // cache entry for this key.
                return createYzjChatGroup(accessToken, openIds, userNames, erpCachedGroupType, user);
            }
            return groupInfo;
        }
    }

    /**
     * Posts {currentUid, groupId, userIds} to the add-user endpoint. Any failure, including a
     * false success flag, is rethrown as KDException carrying the message, and the caller's catch
     * turns that into a rebuild.
     */
    private void addNewMemberToGroup(String accessToken, String groupId, List<String> members, String memberId) {
        try {
            Map<String, String> header = new HashMap<>(1);
            header.put(CONTENT_TYPE, APPLICATION_JSON);
            Map<String, Object> params = new HashMap<>(3);
            params.put(CURRENT_UID, memberId);
            params.put(GROUP_ID, groupId);
            params.put(USER_IDS, members);

            String addUsersUrl = YUNZHIJIA_HOST + API_GROUP_ADD_USERS + accessToken;
            String result = HttpClientUtils.postjson(addUsersUrl, header, JSON.toJSONString(params));
            JSONObject json = JSON.parseObject(result);
            if(!json.getBoolean(SUCCESS)){
                throw new Exception("addNewMemberToGroup fail,【" + json.getString("error") + "】");
            }
        } catch (Exception e) {
            throw new KDException(LoginErrorCode.loginBizException, new Object[]{e.getMessage()});
        }
    }

    /**
     * 获取不存在的用户。
     */
    private List<String> getNotExistMembers(List<String> memberArr, Map<String, String> user, List<String> openIds) {

        // Works on a copy so the caller's openIds list is not changed, and adds the current user
        // so the requester is always checked. Example: members [a, b], openIds [b, c], current
        // user d gives [c, d].
        List<String> ids = new ArrayList<>(openIds);
        String curUserOpenId = RequestContext.get().getUserOpenId();
        ids.add(curUserOpenId);

        List<String> notExistMembers = new ArrayList<>(ids.size());
        for (String openId : ids) {
            // Membership is a linear contains check, and duplicates in openIds produce duplicates
            // in the result.
            if (memberArr.contains(openId)) {
                continue;
            }

            notExistMembers.add(openId);
        }

        return notExistMembers;
    }

    /**
     * 获取群组成员信息
     */
    private List<String> getGroupMembers(String accessToken, String groupId) {
        // The body names the group and uses the current user as the caller.
        Map<String, Object> executeParams = new HashMap<>(3);
        executeParams.put(GROUP_ID, groupId);
        executeParams.put(CURRENT_UID, RequestContext.get().getUserOpenId());
        String groupUsersUrl = YUNZHIJIA_HOST + API_GROUP_USERS + accessToken;
        try {
            Map<String, String> header = new HashMap<>(1);
            header.put(CONTENT_TYPE, APPLICATION_JSON);
            String result = HttpClientUtils.postjson(groupUsersUrl, header, JSON.toJSONString(executeParams));
            JSONObject json = JSON.parseObject(result);
            // A success response with data yields its participantIds converted to List<String>
            // through a JSON round trip; success with no data yields an empty list.
            if (json.getBoolean(SUCCESS)) {
                JSONObject data = json.getJSONObject("data");
                if (null == data) {
                    return Collections.emptyList();
                }

                JSONArray members = data.getJSONArray("participantIds");
                return JSON.parseArray(JSON.toJSONString(members), String.class);
            }

        } catch (Exception e) {
            // Exceptions are logged and swallowed, and the method falls through to an empty list,
            // which callers read as a dissolved group.
            logger.error("获取群组失败，群组id为【" + groupId + "】," + "默认当成已经解散处理," + "需要重新创建群组...", e);
        }

        return Collections.emptyList();
    }

    /**
     * 如果一旦检测到无群组，则请求创建一个新的云之家群组
     */
    private Map<String, Object> createYzjChatGroup(List<String> openIds, Set<Object> userNames, String erpCachedGroupType, Map<String, String> user) {
        // Overload that fetches its own token; with no token, it returns an empty map and attempts
        // no creation.
        String accessToken = getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            logger.error("创建群组时从云之家获取token为空，无法创建...");
            return Collections.emptyMap();
        }

        return createYzjChatGroup(accessToken, openIds, userNames, erpCachedGroupType, user);
    }

    /**
     * The current user is the creator and openIds become the members. The group name is the
     * caller's groupName when present; otherwise the user names are joined with commas, e.g. {x,
     * y} gives "x,y" in HashSet iteration order. The name is omitted if the join is empty.
     */
    private Map<String, Object> createYzjChatGroup(String accessToken, List<String> openIds, Set<Object> userNames, String erpCachedGroupType, Map<String, String> user) {
        String createGroupUrl = YUNZHIJIA_HOST + API_GROUP_CREATE + accessToken;
        Map<String, Object> params = new HashMap<>(3);
        params.put(CURRENT_UID, RequestContext.get().getUserOpenId());
        params.put(USER_IDS, openIds);
        if (user != null && user.size() > 0 && user.get(GROUP_NAME) != null) {
            params.put(GROUP_NAME, user.get(GROUP_NAME));
        } else {
            String groupName = org.apache.commons.lang.StringUtils.join(userNames.toArray(), ",");
            if (StringUtils.isNotEmpty(groupName)) {
                params.put(GROUP_NAME, groupName);
            }
        }
        // groupInfo stays empty unless creation succeeds with a non-empty group id, so callers get
        // an empty map on any failure.
        Map<String, Object> groupInfo = new HashMap<>(2);
        try {
            Map<String, String> header = new HashMap<>(1);
            header.put(CONTENT_TYPE, APPLICATION_JSON);
            String result = HttpClientUtils.postjson(createGroupUrl, header, JSON.toJSONString(params));
            JSONObject json = JSON.parseObject(result);
            JSONObject data = json.getJSONObject("data");
            if (json.getBoolean(SUCCESS) && null != data) {
                String groupId = data.getString(GROUP_ID);
                if (StringUtils.isNotEmpty(groupId)) {
                    logger.info("@Yunzhijiachat:成功在云之家中创建群组。");
                    Map<String, String> mp = new HashMap<>(1);
                    mp.put(GROUP_ID, groupId);
                    // Caches the id under the same key that getImGroupIdByOpenIds looks up, so the
                    // next call with the same members finds this group.
                    CacheLoginData.setAttributes(erpCachedGroupType, mp);
                    groupInfo.put(CREATED, true);
                    groupInfo.put(GROUP_ID, groupId);
                } else {
                    logger.error("@Yunzhijiachat:在云之家中创建群组失败");
                }
            }

        } catch (Exception e) {
            // The logged URL leaves out the access token and shows only the host and path.
            logger.error(String.format("创建群组失败接口路径为【%s】,请求参数为【%s】", YUNZHIJIA_HOST + API_GROUP_CREATE, JSON.toJSONString(params)), e);
        }

        return groupInfo;
    }

    /**
     * erp中缓存的群组信息key，由排序后的openid（含当前用户）用逗号拼接，并与当前用户、租户id、业务key等联合生成。
     */
    private String getErpCachedGroupType(String tenantId, String curUserId, List<String> openIds, String businessKey,
                                         Boolean assignGroupOwner) {
        // Copies the ids, adds the current user, then sorts; e.g. openIds [c, a] with current user
        // b gives the group key "a,b,c".
        List<String> ids = new ArrayList<>(openIds);
        ids.add(curUserId);
        // 排序，保证成员相同时生成的key一致
        Collections.sort(ids);
        String groupKey = org.apache.commons.lang.StringUtils.join(ids.toArray(), ",");
        // The final key combines tenant, current user, the joined ids, the business key and the
        // owner flag through the platform cache helper.
        return CacheLoginData.getType4ImsdkGroup(tenantId, curUserId, groupKey, businessKey, assignGroupOwner);
    }

    /**
     * 获取accessToken
     */
    private String getAccessToken() {
        // The token endpoint takes no token in its URL; the other endpoints append the token
        // returned here.
        String tokenUrl = YUNZHIJIA_HOST + API_TOKEN_URL;
        TokenParam tokenParam = null;
        try {
            // Throws when the eid, secret or key configuration is incomplete; the catch below
            // turns that into an empty token.
            tokenParam = getTokenParam();
            //请求参数封装
            Map<String, String> header = new HashMap<>(1);
            header.put(CONTENT_TYPE, APPLICATION_JSON);
            String tokenResp = null;
            if (tokenParam != null) {
                tokenResp = HttpClientUtils.postjson(tokenUrl, header, JSONUtils.toString(tokenParam));
            }
            // Every failure path returns an empty string, which callers test with isEmpty to
            // decide not to proceed.
            if (StringUtils.isEmpty(tokenResp)) {
                logger.error("添加云之家群组主题时获取token信息返回值为空");
                return StringUtils.getEmpty();
            }
            JSONObject tokenJson = JSON.parseObject(tokenResp);
            JSONObject data = tokenJson.getJSONObject("data");
            if (!tokenJson.getBoolean(SUCCESS) || null == data) {
                logger.error("添加云之家群组主题时无法获取token信息");
                return StringUtils.getEmpty();
            }
            // The token is read from data.accessToken of the response.
            return data.getString("accessToken");
        } catch (Exception e) {
            if (tokenParam != null) {
                // The log shows only the eid from the token parameters, not the secret.
                logger.error("调用获取token信息接口失败，接口地址为【" + tokenUrl + "】,参数信息为【" + tokenParam.getEid() + "】,", e);
            }
            return StringUtils.getEmpty();
        }
    }


    /**
     * Reads eid and imservicekey from the resolved configuration; a null configuration becomes
     * IllegalArgumentException.
     */
    private TokenParam getTokenParam() {
        JSONObject systemParam = getSystemParam();
        if (Objects.isNull(systemParam)) {
            throw new IllegalArgumentException("eid or imsecret is not config");
        }
        String eid = systemParam.getString("eid");
        String secret = systemParam.getString("imservicekey");
        return new TokenParam(secret, eid);
    }

    private static JSONObject getSystemParam() {
        Map<String, Object> mapParameter = new HashMap<>(8);
        // The parameter cache is used only when a request context with a non-empty account id
        // exists; otherwise mapParameter stays empty and the database is read.
        if (RequestContext.get() != null && StringUtils.isNotEmpty(RequestContext.get().getAccountId())) {

            // 多活平台框架应用 ID
            String appId = "83bfebc8000037ac";
            AppParam appParam = new AppParam();
            appParam.setAppId(appId);
            // Parameters are loaded for the root parameter organisation.
            appParam.setOrgId(ParameterOrgUtils.getParamRootOrgId());
            mapParameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        }

        if (!ObjectUtils.isEmpty(mapParameter)) {
            try {
                // A validation result of null is returned as is without trying the database; only
                // an exception while converting or parsing falls through to the database read.
                return getSystemParam(JSONUtils.toString(mapParameter));
            } catch (Exception e) {
                logger.info("getSystemParamFromDB", e);
            }
        }

        logger.info("getSystemParamFromDB from db");
        return getSystemParamFromDB();
    }

    /**
     * Reads the stored parameter JSON (fdata) for the base system-parameter form from the basedata
     * route.
     */
    private static JSONObject getSystemParamFromDB() {
        // 多活平台框架编码
        String formId = "bos_base_parameter";
        // 多活平台框架应用 ID
        String subSystem = "application/SYS/base";
        // 参数视图类型
        String dataType = "15";

        final String sql =
                "SELECT p.fdata FROM t_bas_sysparameter p JOIN t_bas_sysparaconsole c ON p.FPARAMID = c.FID WHERE "
                        + " p.FVIEWTYPEID = '" + dataType + "' and " + "p.FSUBSYSTEM = '" +
                        subSystem + "'" + " and c.FFORMID = '" + formId + "'";

        // Only the first matching row is read; no row gives an empty string, which is then handed
        // to the parser.
        String selectResult = DB.query(DBRoute.basedata, sql, resultSet -> {
            String result = StringUtils.getEmpty();
            if (resultSet.next()) {
                result = resultSet.getString(1);
            }

            return result;
        });

        return getSystemParam(selectResult);
    }

    /**
     * The configuration is accepted only when eid, imservicekey and a key (yzjkey, or yzjsecret as
     * fallback) are all non-empty; otherwise the result is null. The whole JSON object is returned
     * so that callers can read their own fields.
     */
    private static JSONObject getSystemParam(String config) {
        JSONObject json = JSON.parseObject(config);
        String eid = json.getString("eid");
        String secret = json.getString("imservicekey");
        String yzjKey = getIntegratedKey(json);
        if (StringUtils.isEmpty(eid) || StringUtils.isEmpty(yzjKey) || StringUtils.isEmpty(secret)) {
            return null;
        }
        return json;
    }

    /**
     * 主要用于往群组中添加用户。
     * <p>
     * 添加用户时，当前操作用户可能已经退群了。所以操作用户id要用群成员中的某一个人id，要保证这个人在群中。
     */
    public String addUserToChatGroup(Map<String, String> user, List<String> openIds, String groupId, List<Map<String, String>> chatUsers) {
        // Adds members to a known group. If the group has no members, it falls back to full
        // resolution through getImGroupIdByOpenIds with chatUsers and returns that group's id, or
        // "" when resolution yields an empty map.
        try {
            String accessToken = getAccessToken();
            Map<String, String> header = new HashMap<>(1);
            header.put(CONTENT_TYPE, APPLICATION_JSON);

            List<String> members = getGroupMembers(accessToken, groupId);
            if (members.isEmpty()) {
                // 群成员为空，说明目前不存在现有群组。需要重新创建一个。
                Map<String, Object> imGroupIdByOpenIds = getImGroupIdByOpenIds(user, chatUsers);
                String newGroupId = MapUtils.isNotEmpty(imGroupIdByOpenIds) ?
                        imGroupIdByOpenIds.get(GROUP_ID).toString() : "";
                return newGroupId;
            }

            // Uses the same missing-member rule as checkGroupValidity, so the current user is
            // always included in the check.
            List<String> notExistMembers = getNotExistMembers(members, user, openIds);
            if (notExistMembers.isEmpty()) {
                logger.info("无新成员加入，直接返回当前群组信息.");
                return groupId;
            }

            Map<String, Object> params = new HashMap<>(3);
            // The first current member acts as operator, as the method comment requires.
            params.put(CURRENT_UID, members.get(0));
            params.put(GROUP_ID, groupId);
            params.put(USER_IDS, notExistMembers);
            String addUsersUrl = YUNZHIJIA_HOST + API_GROUP_ADD_USERS + accessToken;
            String result = HttpClientUtils.postjson(addUsersUrl, header, JSON.toJSONString(params));
            JSONObject json = JSON.parseObject(result);
            // A null response or a false success flag raises an exception, which the catch below
            // rewraps.
            if(null == json || !json.getBoolean(SUCCESS)){
                if(json != null){
                    throw new Exception("addNewMemberToGroup fail,【" + json.getString("error") + "】");
                }else {
                    throw new Exception("addNewMemberToGroup fail");
                }
            }

            return groupId;
        } catch (Exception e) {
            // Every exception, including those from the nested group resolution, surfaces as
            // KDException carrying the original message.
            throw new KDException(LoginErrorCode.loginBizException, new Object[]{e.getMessage()});
        }
    }

    /**
     * 设置云之家聊天群组主题
     */
    public void setYzjChatGroupTheme(String groupId, Map<String, Object> params) {
        // Only businessType "wf" consults the theme cache; other types post the theme on every
        // call. A missing businessType becomes the string "null".
        Object businessType = params.get("businessType");
        if ("wf".equals(String.valueOf(businessType))) {
            //weflow 主题更新逻辑
            String updateStatus = CacheLoginData.getAttribute(RequestContext.get().getAccountId() + "_YzjChatGroupTheme_", groupId);
            if ("true".equals(updateStatus)) {
                //已更新过主题，缓存有效期内不再更新
                return;
            }
        }

        Map<String, String> header = new HashMap<>();
        header.put(CONTENT_TYPE, APPLICATION_JSON);
        String accessToken = getAccessToken();
        // Without a token, the method returns silently and sends no request.
        if (StringUtils.isEmpty(accessToken)) {
            // 没有正确获取到token，放弃更新群组主题。
            return;
        }

        // 封装请求参数
        Map<String, Object> executeParams = new HashMap<>(3);
        executeParams.put(GROUP_ID, groupId);
        executeParams.put(CURRENT_UID, RequestContext.get().getUserOpenId());
        // ThemeParam reads content and title unconditionally, so both must be present in params.
        ThemeParam param = new ThemeParam(params);
        executeParams.put("params", param);
        String themeUrl = YUNZHIJIA_HOST + API_THEME_URL + accessToken;
        try {
            // Logs the full request body at info level before sending.
            logger.info(JSON.toJSONString(executeParams));
            String themeResp = HttpClientUtils.postjson(themeUrl, header, JSON.toJSONString(executeParams));
            if (StringUtils.isEmpty(themeResp)) {
                logger.error("添加云之家群组主题失败.");
                return;
            }

            JSONObject respJson = JSON.parseObject(themeResp);
            // A false success flag logs the remote error and skips the cache write, so the next
            // call tries again.
            if (!respJson.getBoolean(SUCCESS)) {
                logger.error("添加云之家群组主题失败,失败原因：" + respJson.getString("error"));
                return;
            }
            //主题更新完成后写入缓存 7天
            CacheLoginData.setAttribute(RequestContext.get().getAccountId() + "_YzjChatGroupTheme_", groupId, "true", 86400 * 7);
        } catch (IOException e) {
            // Only IOException is caught here; other runtime exceptions from parsing propagate to
            // the caller.
            logger.error("设置云之家聊天群组主题失败,接口地址为【" + YUNZHIJIA_HOST + API_THEME_URL + "】，群组id为【" + groupId + "】.", e);
        }
    }

    /**
     * yzjkey takes priority, with yzjsecret as the fallback; the result is empty when both are
     * missing.
     */
    private static String getIntegratedKey(JSONObject systemParam) {
        String yzjKey = systemParam.getString("yzjkey");
        if (StringUtils.isEmpty(yzjKey)) {
            yzjKey = systemParam.getString("yzjsecret");
        }
        return yzjKey;
    }

    /**
     * Payload placed under "params" in the theme request, serialised by fastjson through its
     * getters.
     */
    static class ThemeParam {
        /**
         * 标题
         */
        private String title;

        /**
         * 内容
         */
        private String content;

        /**
         * 轻应用Id
         */
        private String lightAppId;

        /**
         * 缩略图
         */
        private String thumbUrl;

        /**
         * 网页地址
         */
        private String webpageUrl;
        /**
         * Optional fields that stay null when params lacks them.
         */
        private String primaryContent;
        private String contentUrl;

        /**
         * content and title are mandatory: calling toString on a missing entry throws
         * NullPointerException. The other fields are copied as strings only when present.
         */
        ThemeParam(Map<String, Object> params) {
            content = params.get("content").toString();
            title = params.get("title").toString();
            Object lightAppId = params.get("lightAppId");
            if (!Objects.isNull(lightAppId)) {
                this.lightAppId = lightAppId.toString();
            }
            Object thumbUrl = params.get("thumbUrl");
            if (!Objects.isNull(thumbUrl)) {
                this.thumbUrl = thumbUrl.toString();
            }
            Object webpageUrl = params.get("webpageUrl");
            if (!Objects.isNull(webpageUrl)) {
                this.webpageUrl = webpageUrl.toString();
            }
            Object primaryContent = params.get("primaryContent");
            if (!Objects.isNull(primaryContent)) {
                this.primaryContent = primaryContent.toString();
            }
            Object contentUrl = params.get("contentUrl");
            if (!Objects.isNull(contentUrl)) {
                this.contentUrl = contentUrl.toString();
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLightAppId() {
            return lightAppId;
        }

        public void setLightAppId(String lightAppId) {
            this.lightAppId = lightAppId;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getPrimaryContent() {
            return primaryContent;
        }

        public void setPrimaryContent(String primaryContent) {
            this.primaryContent = primaryContent;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
    }

    /**
     * Body of the token request, serialised with JSONUtils.toString; a new instance is built for
     * each getAccessToken call.
     */
    static class TokenParam {
        /**
         * 不变
         */
        private String secret;

        /**
         * 变
         */
        private Long timestamp;

        /**
         * 不变
         */
        private String scope = "resGroupSecret";

        /**
         * 企业id
         */
        private String eid;

        TokenParam(String secret, String eid) {
            this.secret = secret;
            // Epoch milliseconds at construction, so each token request carries the time it was
            // built.
            this.timestamp = System.currentTimeMillis();
            this.eid = eid;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }
    }
}
