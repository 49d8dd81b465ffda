/*
 * Opens a chat in the client for a business record, either a one-to-one chat or a group chat, and
 * can create that group or add members to it first. yzjInterfaceWithRerurn is the public entry
 * point and hands the request to createAndChat. createAndChat picks a branch from the openId and
 * groupId entries. It calls the group helpers, then sendChatData to queue a client action, then
 * setYzjChatGroupTheme. Each group operation loads a chat utility class by reflection and invokes
 * a method on a new instance. The current RequestContext user is always passed in as the caller.
 */
package kd.bos.workflow.management.plugin;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.MapUtils;

/**
 * 云之家聊天API工具--插件类
 *
 */
@SuppressWarnings("deprecation")
public class YzjContextChatPlugin extends AbstractFormPlugin implements IFormPlugin
{

        private static final String GROUP_NAME = "groupName";
        private static final String BUSINESS_TYPE = "businessType";
        private static final String TITLE = "title";
        private static final String CONTENT = "content";
        private static final String BOS_FORM_CORE = "bos-form-core";
	/**
	 * Fully qualified name of the chat utility class. It is resolved with Class.forName on every
	 * call, so a rename or a changed method signature fails only at run time, and the failure is
	 * handled by each method's catch block.
	 */
	private final static String KD_BOS_LOGIN_YUNZHIJIA_YUNZHIJIA_UTILS = "kd.bos.workflow.management.plugin.util.YunzhijiaChatUtil";
	private static final String USER_NAME = "userName";
	private static final String GROUP_ID = "groupId";
	private static final String BUSINESS_KEY = "businessKey";
	private static final String ASSIGN_GROUP_OWNER = "assignGroupOwner";
	private static final String OPEN_ID = "openId";
	private static final String DRAFT = "draft";
	private static Log log = LogFactory.getLog(YzjContextChatPlugin.class);
	/**
	 * Key in the request map that selects the chat action; yzjInterfaceWithRerurn uses "chat" when
	 * this entry is missing or empty.
	 */
	private static final String CHATTYPE="chattype";
	
	/**
	 * 根据所拥有的人员，创建群聊之后，返回群ID
	 * @param mpUser
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getCreatedChatGoupId(Map<String, String> mpUser) 
	{

		// Any failure in this block is rethrown as a KDException carrying the cause message,
		// including reflection errors and a result map with no groupId entry. addUserToChatGroup
		// instead shows failures to the user.
		try{
			// 群聊组用户列表
			List<Map<String, String>> chatUsers = new ArrayList();
			// 1:获取群成员
			chatUsers.add(mpUser);

			// 获取群聊信息
			// 2:加载云之家聊天工具类
			String clazzName = KD_BOS_LOGIN_YUNZHIJIA_YUNZHIJIA_UTILS;
			Class<?> clazz = Class.forName(clazzName);
			Method method =clazz.getMethod("getImGroupIdByOpenIds", Map.class, List.class);

			// 3:设置用户信息
			Map<String, String> curUser = new HashMap<>();
			String tenantId = RequestContext.get().getTenantId();
		
			curUser.put("tenantId", tenantId);
			curUser.put("userId", RequestContext.get().getUserId());
			curUser.put("userName", RequestContext.get().getUserName());
			curUser.put("userOpenId", RequestContext.get().getUserOpenId());
			curUser.put(GROUP_NAME,mpUser.get(GROUP_NAME));
			if(mpUser.get(BUSINESS_TYPE)!=null){
				curUser.put(BUSINESS_TYPE,mpUser.get(BUSINESS_TYPE));
			}

			// 3：执行云之家聊天
			Map<String, Object> group= (Map<String, Object>)method.invoke(clazz.newInstance(), curUser, chatUsers);

			// 4:获取群ID
			String groupId = MapUtils.isNotEmpty(group)?group.get("groupId").toString():"";
			// The failure prompt appears only when a view is attached. The empty id is still
			// returned, and createAndChat then skips opening the chat.
			if(StringUtils.isEmpty(groupId) && null != getView()){ //失败
				getView().showConfirm(ResManager.loadKDString("发起沟通失败，请联系管理员","YzjContextMenuClickPlugin_11",BOS_FORM_CORE),
		                MessageBoxOptions.OK);
		    }
			return groupId ;
			
		} catch (Exception ex) {
		    throw new KDException(String.format(ResManager.loadKDString("调用云之家聊天群组失败.%s","YzjContextMenuClickPlugin_3",BOS_FORM_CORE), ex.getMessage()));
			
		} 

	}
	
	/**
	 * 往群聊中添加人员
	 * @param openIds openId列表
	 * @param groupId 群ID
	 */
	@SuppressWarnings("unchecked")
	private String addUserToChatGroup(List<String> openIds,String groupId,String groupName,String businessType, Map<String, String> mpUser) {

		// Failures are shown as an error message and "" is returned, so the caller gets an empty
		// group id rather than an exception.
		try {
			// 群聊组用户列表
			List<Map<String, String>> chatUsers = new ArrayList();
			// 1:获取群成员
			chatUsers.add(mpUser);

			// 往群中添加人员
			// 2:加载云之家聊天工具类
			String clazzName = KD_BOS_LOGIN_YUNZHIJIA_YUNZHIJIA_UTILS;
			Class<?> clazz = Class.forName(clazzName);
			Method method = clazz.getMethod("addUserToChatGroup", Map.class, List.class, String.class, List.class);

			// 3:设置用户信息
			Map<String, String> curUser = new HashMap<>();
			String tenantId = RequestContext.get().getTenantId();
			
			curUser.put("tenantId", tenantId);
			curUser.put("userId", RequestContext.get().getUserId());
			curUser.put("userName", RequestContext.get().getUserName());
			curUser.put("userOpenId", RequestContext.get().getUserOpenId());
			curUser.put(GROUP_NAME,groupName);
			if(businessType!=null){
				curUser.put(BUSINESS_TYPE, businessType);
			}
			// 3：执行云之家人员添加
			String afterGroupId = (String) method.invoke(clazz.newInstance(), curUser, openIds, groupId, chatUsers);
			return afterGroupId;
		} catch (Exception ex) {
			getView().showErrMessage(ResManager.loadKDString("添加人员到聊天群组失败",
					"YzjContextMenuClickPlugin_4", BOS_FORM_CORE), ex.getMessage());
		}
		return "";
		}
	
	/**
	 * Turns the request into client action arguments. openId takes priority over groupId, and oid
	 * is added independently. For example, {groupId:"g1"} gives {groupId:"g1"}, while {} gives oid
	 * and openId both set to the current user's open id.
	 */
	private void sendChatData(String type,Map<String, Object> mData) throws InterruptedException{
		RequestContext requestContext = RequestContext.get();
		log.info(String.format("sendChatData, mData: %s", SerializationUtils.toJsonString(mData)));
		// 2:执行云之家聊天
		Map<String, Object> arg = new HashMap<String, Object>();
		// Stays true only when none of openId, groupId or oid holds a non-empty value; only then
		// is the fallback to the current user applied.
		Boolean isNeedDefault = true;
		if (!"".equals(mData.get("openId")) && mData.get("openId")!=null ) {
			arg.put("openId", mData.get("openId"));
			isNeedDefault=false;
		} else {
			if (!"".equals(mData.get("groupId")) && mData.get("groupId")!=null) {
				isNeedDefault=false;
				arg.put("groupId", mData.get("groupId"));
			}
		}
		if (!"".equals(mData.get("oid")) && mData.get("oid")!=null) {
			arg.put("oid", mData.get("oid"));
			isNeedDefault=false;
		}
		
		if (isNeedDefault) {
			// 0:获取和填充云之家openID
			arg.put("oid", requestContext.getUserOpenId());
		}

		if (!"".equals(mData.get(DRAFT)) && mData.get(DRAFT)!=null) {
			arg.put(DRAFT, mData.get(DRAFT));
		}
		//openid为空则openid和oid保持一致
		Object oid=arg.get("oid");
		if(StringUtils.isNotBlank(oid) && !arg.containsKey(OPEN_ID)){
			arg.put(OPEN_ID,oid);
		}
		//群信息
		Object groupName=mData.get(GROUP_NAME);
		if(StringUtils.isNotBlank(groupName) && !arg.containsKey(GROUP_NAME)){
			arg.put(GROUP_NAME,groupName);
		}
		Object businessType=mData.get(BUSINESS_TYPE);
		if(StringUtils.isNotBlank(businessType) && !arg.containsKey(BUSINESS_TYPE)){
			arg.put(BUSINESS_TYPE,businessType);
		}
		// The type is compared in lower case: "CHAT_PC" or "chat_pc" queues the PC action, and any
		// other value queues the mobile "chat" action.
		if("chat_pc".equals(type.toLowerCase(Locale.ENGLISH))){ //pc端聊天
	    	getView().getService(IClientViewProxy.class).addAction("chatToYZJ_PC", arg);
	    }else{//移动端聊天
	    	getView().getService(IClientViewProxy.class).addAction("chat", arg);
	    }
			
	}
	
	/**
	 * Returns the group id used. It is null for a one-to-one chat and for null input, and may be
	 * "" when adding members failed.
	 */
	private String createAndChat(String type,Map<String, Object> mData){
			String groupId=null;
			if(mData==null)return groupId;
			Map<String, String> mUser = new HashMap<String, String>(16);
			String groupName=mData.get(GROUP_NAME)!=null?mData.get(GROUP_NAME).toString():"";
			String businessType=mData.get(BUSINESS_TYPE)!=null?mData.get(BUSINESS_TYPE).toString():"";

			if(mData.get(OPEN_ID)!=null){
				String OId=mData.get(OPEN_ID).toString();
				// A single open id. With a groupId, that user is added to the group and the group
				// chat is opened; without one, a direct chat opens with no group.
				if(!OId.contains(",")){
					Map<String, Object> mChat = new HashMap<String, Object>();
					mChat.put(DRAFT, mData.get(DRAFT));
					if(mData.get(GROUP_ID) !=null){
						groupId=mData.get(GROUP_ID).toString();
						List<String> openIds = new ArrayList<>();
						openIds.add(OId);
						mUser.put(OPEN_ID,mData.get(OPEN_ID).toString());
						mUser.put(USER_NAME,mData.get(USER_NAME)!=null?mData.get(USER_NAME).toString():"");
						mUser.put(BUSINESS_KEY,mData.get(BUSINESS_KEY)!=null?mData.get(BUSINESS_KEY).toString():"");
						// The assignGroupOwner entry is passed on as a string and defaults to
						// "true" when the request omits it.
						mUser.put(ASSIGN_GROUP_OWNER,mData.get(ASSIGN_GROUP_OWNER)!=null?mData.get(ASSIGN_GROUP_OWNER).toString():"true");
						mUser.put(GROUP_NAME,groupName);
						mUser.put(BUSINESS_TYPE,businessType);
						groupId=addUserToChatGroup(openIds, groupId,groupName,businessType, mUser);
						mChat.put(GROUP_ID,groupId);
						
						try {
							// Waits one second after the member is added and before the open-chat
							// action is queued. An interrupt is only logged, and the chat is still
							// sent.
							Thread.sleep(1000);//延时1s
						} catch (InterruptedException e) {
								log.error(e.getMessage());
						}
					} else {
						//未指定群ID时直接使用oid单聊，不创建聊天群
						mChat.put("oid", mData.get(OPEN_ID).toString());
					}

					try {
						sendChatData(type,mChat);
					} catch (InterruptedException e) {
						log.error(e.getMessage());
					}
				}

				// A comma-separated list of open ids, handled with a group: either the members are
				// added to the given group or a new group is created for them.
				if(OId.contains(",")){
						if(mData.get(GROUP_ID) !=null){
							groupId=mData.get(GROUP_ID).toString();
							String openId=mData.get(OPEN_ID).toString().trim();
							// Removes one trailing comma before splitting, so "a,b," becomes
							// ["a","b"]. mUser still receives the untrimmed string.
							if(openId.lastIndexOf(",")==openId.length()-1)
								openId=openId.substring(0, openId.length()-1);
							
							mUser.put(OPEN_ID,mData.get(OPEN_ID).toString());
							mUser.put(USER_NAME,mData.get(USER_NAME)!=null?mData.get(USER_NAME).toString():"");
							mUser.put(BUSINESS_KEY,mData.get(BUSINESS_KEY)!=null?mData.get(BUSINESS_KEY).toString():"");
							mUser.put(ASSIGN_GROUP_OWNER,mData.get(ASSIGN_GROUP_OWNER)!=null?mData.get(ASSIGN_GROUP_OWNER).toString():"true");
							mUser.put(GROUP_NAME,groupName);
							mUser.put(BUSINESS_TYPE,businessType);
							groupId=addUserToChatGroup(Arrays.asList(openId.split(",")), groupId,groupName,businessType, mUser);
						} else{
							mUser.put(OPEN_ID,mData.get(OPEN_ID).toString());
							mUser.put(USER_NAME,mData.get(USER_NAME)!=null?mData.get(USER_NAME).toString():"");
							mUser.put(BUSINESS_KEY,mData.get(BUSINESS_KEY)!=null?mData.get(BUSINESS_KEY).toString():"");
							mUser.put(ASSIGN_GROUP_OWNER,mData.get(ASSIGN_GROUP_OWNER)!=null?mData.get(ASSIGN_GROUP_OWNER).toString():"true");
							mUser.put(GROUP_NAME,groupName );
							mUser.put(BUSINESS_TYPE,businessType );
							groupId=getCreatedChatGoupId(mUser );
						}
			
						// The chat is opened only when group creation or member addition produced
						// a non-empty id.
						if(StringUtils.isNotEmpty(groupId)){
							Map<String, Object> mChat = new HashMap<String, Object>();
							mChat.put(GROUP_ID, groupId);
							mChat.put(DRAFT, mData.get(DRAFT));
							try {
								sendChatData(type,mChat);
							} catch (InterruptedException e) {
								log.error(e.getMessage());
							}
						}
					}
				}
			
			// With no openId, a groupId entry is required because toString is called on it. An
			// empty id returns before any chat is opened.
			if (mData.get(OPEN_ID)==null) {
				groupId=mData.get(GROUP_ID).toString();
				if("".equals(groupId)||groupId==null) {
					return groupId;
				}
				
				Map<String, Object> mChat = new HashMap<String, Object>();
				mChat.put(GROUP_ID, groupId);
				mChat.put(DRAFT, mData.get(DRAFT));
				try {
					sendChatData(type,mChat);
				} catch (InterruptedException e) {
					log.error(e.getMessage());
				}
			}
			// Writes the business type back into mData as a string so the theme task can read it.
			// Blank values are left out.
			if (StringUtils.isNotBlank(businessType)) {
				mData.put(BUSINESS_TYPE, businessType);
			}
			//设置云之家聊天群主题
			this.setYzjChatGroupTheme(groupId, mData);
			return groupId;
	}

	/**
	 * 设置群主题
	 * @param groupId 群ID
	 * @param params 群主题的参数信息
	 */
	private void setYzjChatGroupTheme(String groupId, Map<String, Object> params) {

		try {
			// A theme is set only when the group id, the content and the title are all non-blank.
			// Otherwise nothing is scheduled.
			if (StringUtils.isBlank(groupId) || StringUtils.isBlank(params.get(CONTENT)) || StringUtils.isBlank(params.get(TITLE))) {
				return;
			}

			// Runs once on a pool thread that carries the request context. A failure inside the
			// task throws there and never reaches this caller; the outer catch only covers
			// scheduling errors.
			ThreadPools.executeOnceIncludeRequestContext("Thread-SetYzjChatGroupTheme", () -> {
				// 1.构建云之家群主题工具类
				try {
					Class<?> clazz = Class.forName(KD_BOS_LOGIN_YUNZHIJIA_YUNZHIJIA_UTILS);
					Method method = clazz.getMethod("setYzjChatGroupTheme", String.class, Map.class);
					method.invoke(clazz.newInstance(), groupId, params);
				} catch (Exception e1) {
					throw new KDBizException(ResManager.loadKDString("多线程异步设置群组主题失败","YzjContextMenuClickPlugin_17",BOS_FORM_CORE));
				}
			});

		} catch (Exception e) {
			// 任务异步执行，主进程不需要管理异常
			log.error("Failed to add YZJ chat group topic, group id is【" + groupId + "】.", e);
		}
	}
	
	/**
	 * 
	 * 根据表单ID和单据ID获取群聊组ID
	 * 
	 * @param formid
	 * @param pkid
	 * @return
	 */

	private String getGroupId(String formid, String pkid) {

		String strSQL = "";

		// Ordered by FGROUPID, and the handler reads only the first row, so the smallest stored
		// group id for the form and record is returned.
		strSQL = "SELECT FGROUPID FROM T_BAS_BILLYZJGROUP Where FFORMID=? AND FPKID=?  ORDER BY FGROUPID ";
		List<String> listSelected = new ArrayList<String>();
		// The SQL uses positional "?" markers, so the parameters must stay in this order: form id
		// first, then record id.
		SqlParameter[] params = new SqlParameter[] {
				new SqlParameter(":FFORMID", Types.VARCHAR, formid),
				new SqlParameter(":FPKID", Types.VARCHAR, pkid) };
		String groupid = "";
		listSelected = DB.query(DBRoute.basedata, strSQL, params, new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {

				List<String> list = new ArrayList<>();
				try {
					if (rs.next()) {
						list.add(rs.getString("FGROUPID"));
					}
					return list;
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
				}

			}
		});
		// No row leaves groupid as "", so callers get an empty string rather than null.
		if (StringUtils.isBlank(listSelected) || listSelected == null || listSelected.size() <= 0) {

		} else {
			groupid = listSelected.get(0);
		}

		return groupid;

	}

	/**
	 * Only "createAndChat" is handled, and any other API name returns null. The result map holds
	 * "groupId", which may be null or empty when no group was involved or the group step failed.
	 */
	public Map<String, String> yzjInterfaceWithRerurn(String sApiName, Map<String, Object> mData) {
		Map<String, String> rtnData = null;
		String chat = "chat";
		switch (sApiName) {
		case "createAndChat":
			// The chattype value is cast to String, so a non-string entry throws here. A missing
			// or empty value keeps the mobile "chat" default.
			if (mData.get(CHATTYPE) != null && !"".equals((String) mData.get(CHATTYPE))) {
			    chat = (String) mData.get(CHATTYPE);
			}
			String groupid=this.createAndChat(chat, mData);
			rtnData=new HashMap<String,String>();
			rtnData.put("groupId", groupid);
			return rtnData;
		default:
			return null;

		}

	}

	

}
