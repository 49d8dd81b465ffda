/*
 * Starts a Yzj chat from a form view and records the resulting chat group in the wf_yzjchat
 * entity. The openChat and openPhoneChat entry points read the isPC flag and the process instance
 * id from the view's page cache. They then route either to a single-user call on
 * YzjContextMenuClickPlugin or to yzjInterfaceWithRerurn, which builds the request payload and
 * passes any returned group id to saveGroupId. setParameters and setYzjParameter fill the
 * page-cache keys (isPC, billId, featureCode, scene) that later steps read, so they are called
 * before a chat is opened. A group already stored for the same process instance (column
 * identitykey) is reused for the moreChat scene, and its participant list is extended when the
 * returned group id matches.
 */
package kd.bos.workflow.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IPageCache;
import kd.bos.form.TipsSupport;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.management.plugin.YzjContextChatPlugin;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;

@DataEntityTypeAttribute(name = "kd.bos.workflow.component.YzjChat")
public class YzjChat extends TipsSupport {
  protected Log logger = LogFactory.getLog(getClass());
  /**
   * Value of the chattype field for the desktop path; PHONECHATTYPE is used for the phone path and
   * also as the action name of the single-user phone call.
   */
  private static final String PCCHATTYPE = "chat_pc";
  private static final String PHONECHATTYPE = "chat";
  private static final String SHAREPARAMS = "shareParams";//分享参数
  private static final String SCENE = "scene";
  private static final String OPENID = "openId";
  private static final String USERNAME = "userName";
  /**
   * Key in the caller's param map whose value is compared with CLICKSCENE_MORECHAT to decide
   * whether to reuse a stored group, is appended to businessKey, and whose page-cache value
   * CLICKSCENE_YZJ stops identitykey from being stored.
   */
  public static final String CLICKSCENE = "clickScene";
  public static final String CLICKSCENE_YZJ = "yzj";
  public static final String CLICKSCENE_MORECHAT = "moreChat";
  public static final String CLICKSCENE_CHAT = "chat";

  public Map<String, Object> getParameters() {
    return parameters;
  }

  private Map<String, Object> parameters;
  private Map<String, Object> shareParams;

  public Map<String, Object> getShareParams() {
    return shareParams;
  }

  public void setShareParams(Map<String, Object> shareParams) {
    this.shareParams = shareParams;
  }

  /**
   * Stored values are copied into every new wf_yzjchat record by saveGroupId.
   */
  public void setYzjParameter(String billId, String featureCode, String scene) {
    IPageCache pageCache = this.getView().getService(IPageCache.class);
    pageCache.put("billId", billId);
    pageCache.put("featureCode", featureCode);
    pageCache.put("scene", scene);
  }

  /**
   * The isPC entry is cast to String, so any other type in the map throws ClassCastException.
   * Absent or any value but "false" later means the desktop path.
   */
  public void setParameters(Map<String, Object> parameters) {
    this.parameters = parameters;
    IPageCache pageCache = this.getView().getService(IPageCache.class);
    pageCache.put("isPC", (String) parameters.get("isPC"));
  }

  /**
   *
   * @param openIds openid列表
   * @param groupName 群名称
   * @return 始终为null
   */
  @Deprecated
  public String openChat(String[] openIds, String groupName) {
    //单聊还是群聊按openIds的数量判断
    boolean isGroupChat = StringUtils.isEmpty(groupName);
    IPageCache pageCache = this.getView().getService(IPageCache.class);
    String isPC = pageCache.get("isPC");
    // Only a case-insensitive "false" selects the phone path; null or any other text falls through
    // to the desktop path.
    if (isPC != null && "false".equalsIgnoreCase(isPC)) {
      openPhoneChat(openIds, isGroupChat, new LinkedHashMap());
    } else {
      // One participant opens a direct chat by user lookup; several go to the group call with an
      // empty param map.
      if (openIds.length == 1) {
        yzjInterfaceOpenChat(openIds, PCCHATTYPE);
      } else {
        yzjInterfaceWithRerurn(openIds, PCCHATTYPE, new LinkedHashMap());
      }
    }
    return null;
  }

  /**
   *
   * @param openIds 参与者openid
   * @param groupName 群名称
   * @param param 自定义消息参数
   * @return 始终为null
   */
  public String openChat(String[] openIds, String groupName, LinkedHashMap param) {
    //单聊还是群聊按openIds的数量判断
    boolean isGroupChat = StringUtils.isEmpty(groupName);
    IPageCache pageCache = this.getView().getService(IPageCache.class);
    String isPC = pageCache.get("isPC");
    if (isPC != null && "false".equalsIgnoreCase(isPC)) {
      openPhoneChat(openIds, isGroupChat, param);
    } else {
      // The stored group id is put into param even when null, so the routing below and
      // yzjInterfaceWithRerurn can see it.
      String groupId = getGroupIdFromProcessInstanceId();
      param.put("groupId", groupId);
      // A known group in the moreChat scene takes the group call even for one participant;
      // otherwise one id opens a direct chat.
      if (groupId != null && CLICKSCENE_MORECHAT.equals(param.get(CLICKSCENE))) {
        yzjInterfaceWithRerurn(openIds, PCCHATTYPE, param);
      } else if(openIds.length == 1){
        yzjInterfaceOpenChat(openIds, PCCHATTYPE);
      } else {
        yzjInterfaceWithRerurn(openIds, PCCHATTYPE, param);
      }
    }
    return null;
  }

  /**
   * Same routing as the public two-argument openPhoneChat, except the single-user payload carries
   * only the openId and none of param. Null or empty openIds does nothing.
   */
  private void openPhoneChat(String[] openIds, boolean isGroupChat, LinkedHashMap param) {
    if (openIds == null || openIds.length < 1) {
      return;
    }
    YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
    yzj.setView(getView());

    String groupId = getGroupIdFromProcessInstanceId();
    param.put("groupId", groupId);
    if (groupId != null && CLICKSCENE_MORECHAT.equals(param.get(CLICKSCENE))) {
      yzjInterfaceWithRerurn(openIds, PHONECHATTYPE, param);
    } else if (openIds.length == 1) {
      Map<String, Object> mData = new HashMap<>();
      mData.put(OPENID, openIds[0]);
      yzj.yzjInterface(PHONECHATTYPE, mData);
    } else {
      yzjInterfaceWithRerurn(openIds, PHONECHATTYPE, param);
    }
  }

  /**
   * 调用PC或者PHONE端云之家接口，
   * @param chattype 聊天类型
   */
  private void yzjInterfaceOpenChat(String[] openIds, String chattype) {
    YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
    yzj.setView(getView());
    Map<String, Object> mData = new HashMap<>();
    List<Map<String, Object>> userInfos = getUserInfos(openIds);
    if (userInfos == null || userInfos.size() <= 0) {
      return;
    }
    StringBuilder openIdsSb = new StringBuilder();
    StringBuilder namesSb = new StringBuilder();
    for (Map<String, Object> userInfo: userInfos) {
      openIdsSb.append(userInfo.get(OPENID)).append(',');
      namesSb.append(userInfo.get(USERNAME)).append(',');
    }
    // The list is non-empty here, so dropping the last character removes only the trailing comma.
    mData.put(OPENID, openIdsSb.substring(0, openIdsSb.length() - 1));
    mData.put(USERNAME, namesSb.substring(0, namesSb.length() - 1));
    mData.put("chattype", chattype);
    yzj.yzjInterface("createAndChat",  mData);
  }

  /**
   * 聊天
   * @param openIds openid列表
   * @param chattype 聊天类型
   * @param param 额外信息参数
   */
  public void yzjInterfaceWithRerurn(String[] openIds, String chattype, Map param) {
    YzjContextChatPlugin yzj = new YzjContextChatPlugin();
    yzj.setView(getView());
    Map<String, Object> iData = new HashMap<>();
    if (WfUtils.isNotEmptyForMap(param)) {
      iData.putAll(param);
    }
    // Joins ids with commas, e.g. ["a","b"] gives "a,b". An empty array yields an empty Optional.
    Optional<String> optional = Arrays.asList(openIds).stream().reduce((joined, openId) -> joined + "," + openId);
    if (!optional.isPresent()) {
      return;
    }
    String allOpenIds = optional.get();
    // The payload gets a trailing comma ("a,b,"), while saveGroupId receives the form without it.
    iData.put(OPENID, allOpenIds + ",");
    iData.put("chattype", chattype);
    iData.put("businessType", "wf");
    if (WfUtils.isEmptyString(iData.get("webpageUrl"))) {
      getParameterForYzjChat(iData);
      // businessKey from param replaces any value merged in by getParameterForYzjChat.
      iData.put("businessKey", param.get("businessKey"));
    }
    String groupId = null;
    Object group = iData.get("groupId");
    if (group != null) {
      groupId = group.toString();
    }
    // Falls back to the stored group when the caller's param did not carry one, and writes the
    // result back into param.
    if(groupId == null){
      groupId = getGroupIdFromProcessInstanceId();
      param.put("groupId", groupId);
    }
    StringBuilder businessKeyScene = new StringBuilder();
    // The click scene is appended to the key, e.g. "123" and "moreChat" give "123moreChat".
    businessKeyScene.append(iData.get("businessKey")).append(param.get(CLICKSCENE));
    iData.put("businessKey", businessKeyScene.toString());
    logger.info("YzjChat.yzjInterfaceWithRerurn iData:"+iData);
    Map<String, String> groupIdMap = yzj.yzjInterfaceWithRerurn("createAndChat", iData);
    // Only a non-empty returned group id is persisted.
    if (WfUtils.isNotEmpty(groupIdMap.get("groupId"))) {
      saveGroupId(groupIdMap.get("groupId"), allOpenIds);
    }
  }

  /**
   * procInstId must parse as a long or Long.valueOf throws NumberFormatException. When the service
   * returns no parameters, iData is left unchanged.
   */
  private void getParameterForYzjChat(Map<String, Object> iData) {
    IPageCache pageCache = this.getView().getService(IPageCache.class);
    String proInstIdStr = pageCache.get("procInstId");
    if (WfUtils.isEmpty(proInstIdStr)) {
      return;
    }
    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
    Map<String, Object> parameterForYzjChat = wfService.getTaskService().getParameterForYzjChatCmd(Long.valueOf(proInstIdStr));
    if (null == parameterForYzjChat || parameterForYzjChat.isEmpty()) {
      return;
    }
    parameterForYzjChat.put("thumbUrl", PictureResourceEnum.DISCUSS_YZJ_YDSP.getValue());
    // Merged values overwrite same-named keys already copied from param.
    iData.putAll(parameterForYzjChat);
  }

  /**
   * Looks up the record for this process instance. If it holds the same group, the participant
   * list is merged and updated and the method returns. If it holds a different group, that record
   * is deleted and a new one is inserted. Without a process instance id a record is always
   * inserted.
   */
  private void saveGroupId(String groupId, String allOpenIds) {
    //查询是否已经存在，如果存在，则更新 参与人openid wf_yzjchat
    String processInstanceId = getView().getPageCache().get("processInstanceId");
    if(processInstanceId == null){
      processInstanceId = getView().getPageCache().get("procInstId");
    }
    if(StringUtils.isNotEmpty(processInstanceId)){
      QFilter filter1 = new QFilter("identitykey", "=", processInstanceId);
      DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("wf_yzjchat", "openids,groupid", new QFilter[] {filter1});
      if (dynamicObject != null) {
        if(StringUtils.equals(groupId,dynamicObject.getString("groupid"))){
          String openids = dynamicObject.getString("openids");
          // In the update path the current user's openid is added to the participants, while a new
          // record stores it separately in currenteropenid.
          if(!StringUtils.isBlank(RequestContext.get().getUserOpenId())) {
            allOpenIds = allOpenIds + "," + RequestContext.get().getUserOpenId();
          }
          allOpenIds = mergeAndDeduplicate( openids,  allOpenIds);
          // The merged list goes through WfUtils.subStringForMaxBySplit with limit 2000 and
          // separator comma before it is stored.
          String subAllOpenIds = WfUtils.subStringForMaxBySplit(allOpenIds, 2000, ",");
          dynamicObject.set("openids", subAllOpenIds);
          SaveServiceHelper.update(dynamicObject);
          return;
        }else{
          // 如果新的群id不为空，并且和历史不一致，其实已经变成一个新群了，所以需要删除掉历史数据 （假设群id一旦确定无法修改一开始的群成员，用户无法退群，有只能创建新的聊天）
          QFilter filter = new QFilter("groupid", "=", dynamicObject.getString("groupid"));
          DeleteServiceHelper.delete("wf_yzjchat", new QFilter[] {filter,filter1});
        }
      }
    }

    IPageCache pageCache = this.getView().getService(IPageCache.class);
    MainEntityType type = EntityMetadataCache.getDataEntityType("wf_yzjchat");
    DynamicObject yzjEntity = new DynamicObject(type);
    yzjEntity.set("groupid", groupId);
    yzjEntity.set("billid", pageCache.get("billId"));
    yzjEntity.set("scene", pageCache.get("scene"));
    String clickscene = pageCache.get("clickScene");
    // Records from the yzj click scene get no identitykey, so the identitykey lookups in this
    // class never find them.
    if(!CLICKSCENE_YZJ.equals(clickscene) && StringUtils.isNotEmpty(processInstanceId)) yzjEntity.set("identitykey", processInstanceId);
    yzjEntity.set("featurecode", pageCache.get("featureCode"));
    String subAllOpenIds = WfUtils.subStringForMaxBySplit(allOpenIds, 2000, ",");
    yzjEntity.set("openids", subAllOpenIds);

    yzjEntity.set("currenteropenid", RequestContext.get().getUserOpenId());
    yzjEntity.set("createdate", WfUtils.now());
    SaveServiceHelper.save(new DynamicObject[] {yzjEntity});
  }

  /**
   * Keeps the first occurrence of each id in original-then-added order, e.g. "a,b" and "b,c" give
   * "a,b,c".
   */
  private String mergeAndDeduplicate(String originalOpenIds, String toAddOpenIds) {
    String[] originalItems = originalOpenIds.split(",");
    String[] toAddItems = toAddOpenIds.split(",");
    // 使用 LinkedHashSet 去重，并保持顺序
    Set<String> mergedSet = new LinkedHashSet<>();
    // 先将原数据中的项目放入集合
    mergedSet.addAll(Arrays.asList(originalItems));
    // 然后将要添加的项目放入集合
    mergedSet.addAll(Arrays.asList(toAddItems));
    // 将集合中的项目转换回逗号分隔的字符串
    return String.join(",", mergedSet);
  }

  /**
   * Queries bos_user by openid with multi-language loading. Each matched user becomes a map of
   * openId and userName, and no match yields an empty list.
   */
  private List<Map<String, Object>> getUserInfos(String[] openIds) {
    QFilter filter = new QFilter("useropenid", "in", openIds);
    QFilter[] qFilters = new QFilter[]{filter};
    String fields = "id,useropenid,name";
    ORM orm = ORM.create();
    orm.hint().setLoadMultiLang(true);
    DynamicObjectCollection dynObjs = orm.query("bos_user", fields, qFilters);
    if (dynObjs == null || dynObjs.isEmpty()) {
      return Collections.emptyList();
    }
    List<Map<String,Object>> userInfos = new ArrayList<>(dynObjs.size());
    for (DynamicObject dynObj: dynObjs) {
      Map<String, Object> userInfo = new HashMap<>();
      userInfo.put(OPENID, dynObj.get("useropenid"));
      userInfo.put(USERNAME, dynObj.get("name"));
      userInfos.add(userInfo);
    }
    return userInfos;
  }

  /**
   * Column list of wf_yzjchat for callers that query saved chat records.
   */
  public static String getSelectFields() {
    return "id,groupid,billid,featurecode,scene,createdate,openids,record,currenteropenid,identitykey";
  }

  /**
   * Unlike the private overload, the single-user phone payload also carries every entry of param.
   */
  public void openPhoneChat(String[] openIds, Map param) {
    if (openIds == null || openIds.length < 1) {
      return;
    }
    YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
    yzj.setView(getView());

    String groupId = getGroupIdFromProcessInstanceId();
    param.put("groupId", groupId);
    if (groupId != null && CLICKSCENE_MORECHAT.equals(param.get(CLICKSCENE))) {
      yzjInterfaceWithRerurn(openIds, PHONECHATTYPE, param);
    } else if (openIds.length == 1) {
      Map<String, Object> mData = new HashMap<>();
      mData.put(OPENID, openIds[0]);
      if (param != null) {
        mData.putAll(param);
      }
      yzj.yzjInterface(PHONECHATTYPE, mData);
    } else {
      yzjInterfaceWithRerurn(openIds, PHONECHATTYPE, param);
    }
  }

  /**
   * Returns the groupid of the wf_yzjchat record whose identitykey equals the current process
   * instance id, or null when there is no id or no record.
   */
  private String getGroupIdFromProcessInstanceId() {
    String groupId = null;
    String processInstanceId = getView().getPageCache().get("processInstanceId");
    if(processInstanceId == null){
      processInstanceId = getView().getPageCache().get("procInstId");
    }
    if(StringUtils.isNotEmpty(processInstanceId)){
      QFilter filter1 = new QFilter("identitykey", "=", processInstanceId);
      DynamicObject dynamicObject = QueryServiceHelper.queryOne("wf_yzjchat", "groupid,currenteropenid", new QFilter[] {filter1});
      if (dynamicObject != null) {
        groupId = dynamicObject.getString("groupid");
      }
    }
    return groupId;
  }
}
