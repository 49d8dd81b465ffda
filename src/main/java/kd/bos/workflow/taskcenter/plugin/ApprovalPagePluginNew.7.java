package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener, ProgresssListener {
	
	/**
	 * Node types that may still get the choose link in the "assign" scene.
	 */
	private static final List<String> NODE_ADDITIONALS = Arrays.asList("CallActivity", "SSCImageUploadNew", "SSCApprove", "SSCImageUpload", "EndNoneEvent");
	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected List<Map<String, Object>> getReturnDataFromBosUser(Object returnData, String showPageType) {
		// 以闭包方式打开节点 节点变更获取人员
		List<Map<String, Object>> returnDataList = new ArrayList<Map<String, Object>>();// 返回的结果集
		// A null collection skips all checks and an empty list is returned.
		ListSelectedRowCollection collection	 = (ListSelectedRowCollection) returnData;
		if(null!=collection	) {
			int valueLength = collection.size();
			if(0==valueLength) {
				return returnDataList;
			} else if (valueLength > 90) {
				getView().showTipNotification(ResManager.loadKDString("当前设置参与人过多，不能超过90人，请重新设置。", "ApprovalPagePluginNew_30", "bos-wf-formplugin"));
				return returnDataList;
			}
			Object returnPkValue = null;
			Object returnName = null;
			Object returnId = null;
			Map<String, Object> returnDataMap = null;
			Map<String, Object> noRepeatMap = new HashMap<String, Object>();
			DynamicObject model = null;// 获取人名称
			List<String> returnDatas = new ArrayList<String>();
			List<Object> returnList = new ArrayList<Object>();
			MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
            for (ListSelectedRow selectedRow: collection) {//选择的行集合

                returnDataMap = new HashMap<String, Object>();
                returnPkValue = selectedRow.getPrimaryKeyValue();
                model = getModel().loadReferenceData(dt, returnPkValue);// 获取人名称
                returnId = model.get("id");

                // Every selected key is collected before the id check below, so the page cache
                // gets the full selection. The cast requires bos_user keys to be Long.
                returnList.add((Long) returnPkValue);

                if (WfUtils.isNotEmptyString(returnId) && !noRepeatMap.containsValue(returnId)) {

                    noRepeatMap.put("returnDataUserId", returnId);

                    returnName = model.get("name");

                    returnDataMap.put("returnDataUserId", returnId);
                    
                    returnDataMap.put("returnDataUserName", WfUtils.isEmptyString(returnName) ? "" : returnName.toString());
                    returnDataList.add(returnDataMap);
                    
                    returnDatas.add(String.valueOf(returnPkValue));
                }
            }
            //修改和添加加签人
            if("showModifyPage".equals(showPageType)){
            	setPageCacheForAllPersonList(returnList);
            	
            	String selectedPersonValueForCurrentString = getPageCache().get("selectedPersonValueForCurrent");
            	if (WfUtils.isNotEmpty(selectedPersonValueForCurrentString)) {
					List selectedPersonValueForCurrent = (List) SerializationUtils.fromJsonString(selectedPersonValueForCurrentString, List.class);
					if (Arrays.equals(getSelectedPersonValuesFormat(selectedPersonValueForCurrent), returnDatas.toArray())) {
						return returnDataList;
					}
            	}
            	
            }
		}
		logger.info("returnDataList:" + returnDataList);
		return returnDataList;
	}
	
	/**
	 * 设置意见区域
	 */
	@Override
	protected void showFeedbackInfo() {
		// A missing cache entry parses as false, so the feedback panel is hidden unless task
		// existence was recorded as true.
		boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
		
		if(!isTaskExist){
			getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap9"});
			return;
		}
		List<Map<String, Object>> feedbackInfos = super.getFeedbackInfo();
		setEntryEntityForFeedback(feedbackInfos);
	}
	
	@Override
	protected void showFeedbackRecallFunc() {		
		// A row must be selected in the feedback entry. The list is reloaded so the deleted item
		// disappears.
		DynamicObject object = getSelectRowData("entryentity_feedback");
		String feedbackId = (String) object.get("textfield_feedbackid");
		super.deleteFeedbackInfoById(feedbackId);
		this.showFeedbackInfo();
	}
	
	@Override
	protected void showSubmitFeedbackFunc() {
		ILocaleString feedbackMsg= (ILocaleString)getModel().getValue("msg_feedback");
		// Null or whitespace-only text is refused; nothing is saved.
		if(WfUtils.isEmpty(feedbackMsg) || WfUtils.isEmpty(feedbackMsg.getLocaleValue().trim())){
			getView().showMessage(ResManager.loadKDString("请按要求填写“附加说明”。", "ApprovalPagePluginNew_6", "bos-wf-formplugin", new Object[0]));
			return;
		}
			
		// Save, reload, then clear, so the input is emptied only after saving has returned.
		super.saveFeedbackInfo(feedbackMsg);
		showFeedbackInfo();
		getModel().setValue("msg_feedback", null);
	}
	
	/**
	 * 撤回变更节点人及信息
	 */
	@SuppressWarnings("unchecked")
	protected void showChangePersonRecall() {
		
		// 撤回点变更
		String decisionParticipantCache = getPageCache().get("decisionparticipant");
		Map<String, String> returnParticipantMap = new HashMap<String, String>();
		if (decisionParticipantCache != null) {
			returnParticipantMap = (Map<String, String>) SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
			// The decision value is split on "_and_": segment 1 is the node id and segment 2 the
			// audit type. The literal text "null" becomes a null id. For "a_and_n1_and_approve"
			// the node id is "n1".
			String checkedValue = (String) getModel().getValue("combo_decision");
			// 撤回节点ID
			String auditNum = checkedValue.split("_and_")[1].equals("null") ? null :checkedValue.split("_and_")[1];
			// 判断并移除变更参与人信息
			if(returnParticipantMap.get(auditNum) != null) {
				returnParticipantMap.remove(auditNum);
				getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
				// participantvariable is removed together with the node entry so the two caches
				// stay in step.
				getPageCache().remove("participantvariable");
			}
		}
		
		// 原始数据(选中人)
		if(getPageCache().get("originalDatas") != null && getPageCache().get("dataItems") != null) {
			List<Map<String, Object>> originalDatas = (List<Map<String, Object>>)SerializationUtils.fromJsonString(getPageCache().get("originalDatas"), List.class);
			List<Map<String, Object>> dataItems = (List<Map<String, Object>>)SerializationUtils.fromJsonString(getPageCache().get("dataItems"), List.class);
			if(originalDatas != null && originalDatas.size() > 0 && dataItems != null) {
				for(Map<String, Object> originalMap : originalDatas) {
					for(Map.Entry<String, Object> originalInfo: originalMap.entrySet())
					{
						String originalTaskKey = originalInfo.getKey();
						Map<String, Object> selectData = (Map<String, Object>)originalInfo.getValue();
						// Replacement goes through the same ListIterator with remove then add, so
						// the original selection takes the removed item's place. The iterator
						// moves past the inserted map, so this pass never compares it again.
						ListIterator <Map<String, Object>> dataItemsIterator = dataItems.listIterator();
						while (dataItemsIterator.hasNext()) {
							Map<String, Object> dataItem = dataItemsIterator.next();
							String dataTaskKey = (String)dataItem.get("nextNodeValue");
							if (originalTaskKey != null && originalTaskKey.equals(dataTaskKey)) {
								dataItemsIterator.remove();
								dataItemsIterator.add(selectData);
							}
						}
					}
				}
			}
			if (dataItems != null) {
				int i = 0;
				for (Map<String, Object> dataItem : dataItems) {
					// Each item must carry this key, holding person ids joined by "、".
					String personId = (String) dataItem.get("nextDealPersonValueSb");
					String nodeType = (String) dataItem.get("nextNodeType");
					String[] personIds = personId.split("、");
					// selectPersonIndex is written before the rebuild calls below, so they can
					// read the current item position. i advances for every item, including the
					// non-audit items that are skipped.
					getPageCache().put("selectPersonIndex", String.valueOf(i));
					List<Map<String, Object>> returnDataList = new ArrayList<Map<String, Object>>();
					List<String> userList = Arrays.asList(personIds);
					getUserInfo(userList, returnDataList);
					// Only audit-type nodes are rebuilt; other node types keep what is already
					// shown.
					if (userList != null && returnDataList != null && nodeType != null && WfUtils.isAuditTypeNode(nodeType)) {
						List<Map<String, Object>> pageDataItems = super.setCloseModifyPageDataItems("entryentity_nextnode", "textfield_nextnodevalue",returnDataList);
						setyzd(false,pageDataItems,"");
						setDataItems(pageDataItems);
						setEntryEntityForNextnode(pageDataItems,false);
					}
					i++;
				}
			} 
		}	
		// The recall always ends by hiding the recall button and the selected-node panel and
		// clearing that entry and its cache keys, whether or not any cache was found.
		getView().setVisible(Boolean.FALSE, new String[]{"btn_recallmodify"});
		getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap20"});
		super.showClearEntryEntity(this.getModel(), "entryentity_selnextnode");
		getPageCache().remove("btn_recallmodify");
		getPageCache().remove("modifynodeids");
		getPageCache().remove("checkbox_isshowallnode");
	}
	
	/**
	 * 提交审批中的返回事件消息
	 * @param messageBoxClosedEvent
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		
		// The base handler runs first for every callback; the ids below are handled on top of it.
		super.confirmCallBack(messageBoxClosedEvent);
		
		MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
		// 获取消息框标识
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// 打开撤回按钮时提示是否确认撤回
		if (callBackId.equals("callBack_withdraw")) {
			getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
			getView().getFormShowParameter().setCustomParam("closeType", "closeWin");
			this.showClosePage(null);
			return;
		}
		// 根据返回结果进行相应处理
		Boolean callBackSure = MessageBoxResult.Yes == callBackResult ||  MessageBoxResult.OK == callBackResult;
		if (null != callBackSure && callBackSure) {
			switch (callBackId) {
			case "isSubmitWhenNoNextPerson":
				getPageCache().put(callBackId, callBackSure.toString());
				this.showSubmitApprovalFunc();
				break;
			case "confirmCallBackIdForValidator":
				String reSubmitTaskcoordinate = getPageCache().get("reSubmitTaskcoordinate");
				String operation = getPageCache().get("confirmCallBackIdForValidator");
				if (StringUtils.equals(reSubmitTaskcoordinate, "true")) {
					// 设置已点击标识
					getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
					// The flag is consumed here, so a later confirmation goes to the approval
					// submit path.
					getPageCache().remove("reSubmitTaskcoordinate");
					this.showSubmitTaskCoordinate();
				} else {
					// 设置已点击标识
					getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
					this.showSubmitApprovalFunc();
				}
				break;
			case "callBack_isContainUndoCoordinate":
				this.showSubmitApprovalFunc();
				break;	
			case "tranDeleTaskRecall":// 任务转交撤回
				showTaskTransfer();
				break;
			case "cooDeleTaskRecall":// 协同处理撤回
				showCoordinatePage();
				break;
			case "submitDeleTaskRecall":// 提交审批撤回
				this.beforeShowSubmitApprovalFunc(false);
				break;
			case "usertaskTranDeleTaskRecall":// 转交提交撤回
				this.showSubmitTransferFunc();
				break;
			case "CALLBACK_NEXT_STEP_PERSON_CONF":
				this.clickBtnSubmitApproval();
				break;
			default:
				break;
			}
		} else {
			return;
		}
	}
	
	protected void setEntryEntityForNextnode(List<Map<String, Object>> entryData, boolean isEmpty) {
		IDataModel model = getModel();
		String entryName = "entryentity_nextnode";
		super.showClearEntryEntity(model, entryName);
		int i = 0;
		Boolean isShowPicturefieldNextnode = Boolean.FALSE;
		Boolean isShowImageapQuestion = Boolean.FALSE;
		String showText = null;
		CardEntry cardEntry = this.getView().getControl("entryentity_nextnode");
		boolean isShowHref = Boolean.parseBoolean(getPageCache().get("isShowHref"));

		String auditType = null;

		// Null or empty data gives one placeholder row. isEmpty true shows blank text with the
		// edit link and question icon hidden; false shows the to-do text with the question icon.
		// Avatars are hidden in both cases.
		if (entryData == null || 0 >= entryData.size()) {
			model.batchCreateNewEntryRow(entryName, 1);
			if(isEmpty) {
				isShowImageapQuestion = Boolean.FALSE;
				showText = " ";
				isShowHref = false;
			}else {
				isShowImageapQuestion = Boolean.TRUE;
				showText = WFMultiLangConstants.getToDoTextName();
			}
			
			model.setValue("textfield_nextnode_node", showText, i);
			// 控制前端按钮显示
			ApprovalPluginUtil.setControlVisibleForCardEntry(getView(),
					"entryentity_nextnode", isShowHref,
					"rejectstatus");
			ApprovalPluginUtil.setControlVisibleForCardEntry(getView(),
					"entryentity_nextnode",
					isShowPicturefieldNextnode,
					"cardentryflexpanelap12");
			ApprovalPluginUtil.setControlVisibleForCardEntry(getView(),
					"entryentity_nextnode",
					isShowPicturefieldNextnode,
					"cardentryflexpanelap14");
			ApprovalPluginUtil
					.setControlVisibleForCardEntry(
							getView(),
							"entryentity_nextnode",
							isShowImageapQuestion, "imageap_question");
		} else {
			// An empty decision value leaves auditType null, so none of the approve or reject
			// branches run.
			Object checkedValueObj = getModel().getValue("combo_decision");
			if (WfUtils.isNotEmptyString(checkedValueObj)) {
				String checkedValue = checkedValueObj.toString();
				auditType = checkedValue.split("_and_")[2].equals("null") ? null :checkedValue.split("_and_")[2];
			}
			AllowNextPersonSettingModel allowNextPersonSettingModel = null;
			if ("approve".equals(auditType)) {
				UserTask elements = (UserTask) this.getAuditTaskElements();
				if(null != elements) {
					allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
				}
			}
			
			model.batchCreateNewEntryRow(entryName, entryData.size());
			boolean isShowHrefFinal = false;
			// This list is filled only for approve, so for other types the flag below is stored as
			// false.
			List<Boolean> isShowEditButton = new ArrayList<Boolean>(entryData.size());
			for (Map<String, Object> data : entryData) {
				// 获取选择处理人编辑按钮是否显示，重写isShowHref变量可以理解成选择处理人编辑按钮的显示隐藏
				isShowHrefFinal = isShowHref;
				if(!("autoNode".equals(data.get("nextNodeValue"))) && !"EndNoneEvent".equals(String.valueOf(data.get("nextNodeType")))) {
					isShowPicturefieldNextnode = Boolean.TRUE;
				}else {
					isShowPicturefieldNextnode = Boolean.FALSE;
				}
				// User任务节点并且是提交操作
				Object nodeType = data.get("nextNodeType");

				if ("approve".equals(auditType)) {
					if(isShowHrefFinal) {
						if(WfUtils.isEmptyString(nodeType) || !WfUtils.isAuditTypeNode(nodeType.toString())) {
							isShowHrefFinal = false;
						}
					}
					Object joinNode =  data.get("isJoinNode");
					if (isShowHrefFinal && joinNode != null && (boolean)joinNode) {
						isShowHrefFinal = false;
					}
					// 获取userTask配置的下一节点处理人、节点值是否为空，以此来判断是否可以选择下一审批人
					String assignScene = getPageCache().get("allowNextPersonScene");
					// For these node types the "assign" scene turns the edit link back on, even
					// after the audit-type and join-node checks above. isAllowNextPerson still has
					// the last word.
					if (NODE_ADDITIONALS.contains(nodeType) && "assign".equalsIgnoreCase(assignScene)) {
						isShowHrefFinal = true;
						this.getView().setVisible(true, new String[] { "imageap_showchoosepage" });
					}
					// 如果有配置，根据配置去确定是否可选
					if (isShowHrefFinal) {
						// The setting model stays null when the decision is not approve or no user
						// task element is found.
						isShowHrefFinal = isAllowNextPerson(allowNextPersonSettingModel,
									WfUtils.isEmptyString(data.get("nextDealPersonValueSb")));
					}
					isShowEditButton.add(isShowHrefFinal);
				}
				
				// 设置是否显示配置可选审批的节点设置
				if("EndNoneEvent".equals(nodeType)){
					ApprovalPluginUtil
					.setControlVisibleForCardEntry(
							getView(),
							"entryentity_nextnode",
							isShowPicturefieldNextnode, "cardentryflexpanelap12");
					ApprovalPluginUtil
					.setControlVisibleForCardEntry(
							getView(),
							"entryentity_nextnode",
							isShowPicturefieldNextnode, "cardentryflexpanelap14");
				}else{
					
					this.setAvatarView(i, data, model, cardEntry, isShowPicturefieldNextnode,
							"picturefield_nextnode","cardentryflexpanelap14","cardentryflexpanelap12");
				}
				
				if (StringUtils.isNotBlank(data.get("nextNodeText"))) {
					model.setValue("textfield_nextnode_node", data.get("nextNodeText"), i);
				}
				setNodePersonText(i, data, model, cardEntry, "textfield_nextnode_person");
				if (StringUtils.isNotBlank(data.get("nextNodeText")) && StringUtils.isNotBlank(data.get("nextDealPersonText"))) {
					model.setValue("textfield_nextnode_concat", "-", i);
				}
				model.setValue("textfield_nextnodevalue", data.get("nextDealPersonValue"), i);
				model.setValue("textfield_nextnodevalue_c", data.get("nextNodeValue"), i);
				
				// isShowImageapQuestion is still FALSE on this path, so the question icon is
				// hidden on every data row.
				cardEntry.setChildVisible(isShowImageapQuestion, i,
						new String[] { "imageap_question" });
				// The reject marker follows the page flag, not the per-row approve flag computed
				// above.
				if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
					if (isShowHref) {
						cardEntry.setChildVisible(true, i,
								new String[] { "rejectstatus" });
					} else {
						cardEntry.setChildVisible(false, i,
								new String[] { "rejectstatus" });
					}
				} else {
					cardEntry.setChildVisible(false, i,
							new String[] { "rejectstatus" });
				}

				i++;
			}
			// 设置隐藏请选择额按钮是否显示
			if (isShowEditButton.contains(Boolean.TRUE)) {
				getPageCache().put("isshoworhidepariticipant", String.valueOf(Boolean.TRUE));
			} else {
				getPageCache().put("isshoworhidepariticipant", String.valueOf(Boolean.FALSE));
			}
		}
		// 缓存下一节点数据
		getPageCache().put("dataItems", SerializationUtils.toJsonString(entryData));
		// cardEntryClick changes only for reject types; otherwise the earlier value stays.
		if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
			getPageCache().put("cardEntryClick", isShowHref ? "true" : "false");
		}
	}
	
	/**
	 * 填充已选中的节点信息到页面
	 */
	protected void setEntryEntityForSelNextnode(List<Map<String, Object>> entryData) {
		IDataModel model = getModel();
		getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap20"});
		int i = 0;
		super.showClearEntryEntity(model, "entryentity_selnextnode");
		CardEntry cardEntry = this.getView().getControl("entryentity_selnextnode");
		if (entryData != null && 0 < entryData.size()) {
			model.batchCreateNewEntryRow("entryentity_selnextnode", entryData.size());
			for (Map<String, Object> data : entryData) {
				this.setAvatarView(i, data, model, cardEntry, true, "picturefield_selnextnode",
						"cardentryflexpanelap17","cardentryflexpanelap16");
				if (StringUtils.isNotBlank(data.get("nextNodeText"))) {
						model.setValue("selnextnode_node", data.get("nextNodeText"), i);
				}
				setNodePersonText(i, data, model, cardEntry, "selnextnode_person");
				i++;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setAvatarView(int i, Map<String, Object> data, IDataModel model, CardEntry cardEntry, Boolean isShowPicturefieldNextnode, String picfield, String multiPicfield, String singlePicfield) {
		List<String> avatarList = (List<String>) data.get("avatar");
		// With two or more avatars, up to four fill picfield1..picfield4 and unused slots are
		// hidden. For example, 3 avatars fill slots 1–3 and hide picfield4, and 6 avatars show
		// only the first four. The multi panel follows the caller's flag and the single panel is
		// hidden.
		if(avatarList.size() > 1) {
			for(int j = 1; j < 5; j++) {
				if(j <= avatarList.size()) {
					model.setValue(picfield + j, avatarList.get(j - 1), i);
				} else {
					cardEntry.setChildVisible(false, i, new String[] { picfield + j });
				}
			}
			cardEntry.setChildVisible(false, i, new String[] { singlePicfield });
			cardEntry.setChildVisible(isShowPicturefieldNextnode, i, new String[] { multiPicfield });
		} else {
			// With one avatar or none, the single panel is used. With none, only visibility
			// changes.
			if(avatarList.size() == 1) {
				model.setValue(picfield, avatarList.get(0), i);
			}
			cardEntry.setChildVisible(isShowPicturefieldNextnode, i, new String[] { singlePicfield });
			cardEntry.setChildVisible(isShowPicturefieldNextnode, i, new String[] { picfield });
			cardEntry.setChildVisible(false, i, new String[] { multiPicfield });
		}
	}
	
	/**
	 * @param i
	 *            行号
	 * @param data
	 *            单个处理人的根据节点和处理人进行分组的数据
	 * @param model
	 *            数据层代理
	 * @param cardEntry
	 *            控件
	 * @param field
	 *            字段名称
	 * @desc 拓展支持userTask节点默认处理人为空时的默认参与人赋值，只要是userTask节点必须显示为有办理人
	 */
	private void setNodePersonText(int i, Map<String, Object> data, IDataModel model, CardEntry cardEntry,
			String field) {
		if (!ObjectUtils.isEmpty(data.get("nextDealPersonText"))) {
			String userName = "";
			String nextdealPersonText = data.get("nextDealPersonText").toString();
			if (StringUtils.isNotBlank(nextdealPersonText)) {
				// Blank text shows as empty; otherwise the value passes through getRealValue
				// before display.
				userName = (String) super.getRealValue(nextdealPersonText);
			}
			model.setValue(field, userName, i);
		} else {
			Object nodeTypeObj = data.get("nextNodeType");
			String nodeType = nodeTypeObj != null ? nodeTypeObj.toString() : "";
			// 结束节点、发起子流程节点、图片上传、SSC审批，默认为空
			if ("EndNoneEvent".equals(nodeType)
					|| "CallActivity".equals(nodeType)) {
				// setVisible acts on the view, so the whole field is hidden, not just this row.
				this.getView().setVisible(Boolean.FALSE, new String[] { field });
			} else if ("SSCImageUploadNew".equals(nodeType)
					|| "SSCApprove".equals(nodeType)
					|| "SSCImageUpload".equals(nodeType)) {
				// SSC nodes show empty text; every other type shows the no-participant text.
				model.setValue(field, "", i);
			} else {
				model.setValue(field, ResManager.loadKDString("暂无参与人", "ApprovalParticipantChoosePlugin_20", "bos-wf-formplugin", new Object[0]), i);
			}
			// Every row without a person text is greyed.
			Map<String, Object> map_textfield = new HashMap<String, Object>();
			Map<String, Object> prop_textfield = new HashMap<String, Object>();
			prop_textfield.put("fc", "#ccc");
			map_textfield.put(field, prop_textfield);
			cardEntry.setCustomProperties(cardEntry.getKey(), i, map_textfield);
		}
	}

}
