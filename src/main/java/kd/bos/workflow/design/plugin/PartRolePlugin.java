/*
 * Lets a user pick a workflow role as a participant and bind it to an organization reference field
 * and up to four role dimension fields. When new data is created, init resolves the bill entity
 * from the process and builds fieldMap, and load then restores a saved part into the form.
 * Selections live in the page cache: BOS_ORG holds the organization selection as JSON,
 * ROLEDIMENSION the role's dimension list, and SELECTINFOMAP a JSON map from dimension entity
 * number to selection JSON. A click opens a selection window whose result closedCallBack writes to
 * both model and cache, and changing the role clears all of it.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.model.AutoTask;
import kd.bos.workflow.bpmn.model.BillTask;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.EventSupportTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfRoleDimensionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.calculator.RoleDimension;
import kd.bos.workflow.management.plugin.WfCustomReportRelationUtil;
import kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionParam;

public class PartRolePlugin extends AbstractPartPlugin implements Consumer<BeforeF7ViewDetailEvent> {

	public static final String FORMID = "wf_part_role";
	
	protected static final String ROLE = "role";
	
	protected static final String BOS_ORG = "bos_org";
	
	protected static final String DIMENSION1 = "dimension1";
	
	protected static final String DIMENSION2 = "dimension2";
	
	protected static final String DIMENSION3 = "dimension3";
	
	protected static final String DIMENSION4 = "dimension4";
	
	protected static final String ROLEDIMENSION = "roledimension";
	
	protected static final String SELECTINFOMAP = "selectinfomap";


	/**
	 * Field key to caption for the organization fields of the bill and its entries; filled by init
	 * only when the bill entity is resolved, and read by load to give a plain field key a display
	 * name.
	 */
	Map<String, LocaleString> fieldMap = new HashMap<>();

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Role F7 listeners are attached here so they are in place before the user can open the
		// role list or its detail.
		showRoles();
	}
	
	
	@Override
	public void initialize() {
		super.initialize();
		// These text fields act as buttons that open a selection window instead of being typed
		// into.
		addClickListeners(BOS_ORG, DIMENSION1,DIMENSION2,DIMENSION3,DIMENSION4);
	}

	@Override
	public void click(EventObject evt) {
		final Control ctrl = (Control) evt.getSource();
		final String key = ctrl.getKey();
		FilterDimemsionParam params = new FilterDimemsionParam();
		String executorJson = "";
        // Organization clicks reuse the cached BOS_ORG selection and pass the process model from
        // the context; dimension clicks look up the RoleDimension whose index equals the clicked
        // key and use its entity number as the filter dimension.
        switch (key){
            case BOS_ORG:
                params.setFilterDimension(BOS_ORG);
                executorJson = getPageCache().get(BOS_ORG);
                params.setControlName(ResManager.loadKDString("\u53c2\u7167\u7ec4\u7ec7","PartRelationPluginNew_1","bos-wf-formplugin",new Object[] {}));
                FormShowParameter showParameter = getView().getFormShowParameter();
                JSONObject context = (JSONObject) showParameter.getCustomParam("context");
                if (context != null) {
                	if (context.getString("model") != null) {
        				params.setModelJson(context.getString("model"));
					}
                }
                break;
            case DIMENSION1:
            case DIMENSION2:
            case DIMENSION3:
            case DIMENSION4:
                String roleDimension = getPageCache().get(ROLEDIMENSION);
                if (WfUtils.isNotEmpty(roleDimension)) {
                    List<RoleDimension> rdList = SerializationUtils.fromJsonStringToList(roleDimension, RoleDimension.class);
                    for (RoleDimension rd : rdList) {
                        if (key.equals(rd.getIndex())) {
                            DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(rd.getEntityNumber());
                            if (WfUtils.isNullObject(dynObject)) {
                                getView().showErrorNotification(String.format(ResManager.loadKDString("number\u4e3a\u201c%s\u201d\u7684\u5143\u6570\u636e\u4e0d\u5b58\u5728\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u8c03\u6574\u7ef4\u5ea6\u8bbe\u7f6e\u3002", "PartRolePlugin_10", "bos-wf-formplugin", new Object[]{}), rd.getEntityNumber()));
                                // Stops before any window opens, because the dimension's entity no
                                // longer has metadata to filter on.
                                return;
                            }
                            //确定filterDimension
                            params.setFilterDimension(rd.getEntityNumber());
                            params.setControlName(dynObject.getDataEntityType().getDisplayName().getLocaleValue());
                            String info = getPageCache().get(SELECTINFOMAP);
                            if (WfUtils.isNotEmpty(info)) {
                                Map<String, String> infoMap = SerializationUtils.fromJsonString(info, Map.class);
                                String io = infoMap.get(rd.getEntityNumber());
                                // With no earlier selection for this entity, executorJson stays
                                // empty and putSelectExecutorParams leaves the params without a
                                // preselection.
                                if (io != null) {
                                    executorJson = io;
                                }
                            }
                            break;
                        }
                    }
                }
        }
		// Cached by init; stays unset when init could not resolve a bill entity.
		params.setEntityNumber(getPageCache().get("entraBill"));
		putSelectExecutorParams(params, executorJson);
		// The clicked key becomes the action id that closedCallBack receives.
		WfCustomReportRelationUtil.openWindow(this,params,key);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent arg) {
		super.closedCallBack(arg);
		String actionId = arg.getActionId();
		Object data = arg.getReturnData();
		// Empty return data means the window closed without a choice, so model and cache stay as
		// they were.
		if (WfUtils.isNotEmptyString(data)) {
			FilterDimemsionParam.SelectInfo info = SerializationUtils.fromJsonString(data.toString(), FilterDimemsionParam.SelectInfo.class);
			// Only a result that is both from the organization field and for the bos_org entity
			// updates BOS_ORG; every other result is treated as a dimension selection.
			if (BOS_ORG.equals(info.getEntityNumber()) && actionId.equals(BOS_ORG)) {
				setIfCheck(getModel(), BOS_ORG, info.getShowName());
				getPageCache().put(BOS_ORG, info.toString());
			} else {
				Map<String, String> infoMap = new HashMap<>();
				if (WfUtils.isNotEmpty(getPageCache().get(SELECTINFOMAP))) {
					infoMap = SerializationUtils.fromJsonString(getPageCache().get(SELECTINFOMAP),Map.class);
				}
				// Keyed by entity number, so choosing again for the same dimension replaces the
				// earlier selection.
				infoMap.put(info.getEntityNumber(), info.toString());
				//确定控件字段
				String roleDimension = getPageCache().get(ROLEDIMENSION);
				if (WfUtils.isNotEmpty(roleDimension)) {
					List<RoleDimension> list = SerializationUtils.fromJsonStringToList(roleDimension,RoleDimension.class);
					for (RoleDimension rd : list) {
						// Maps the entity number back to its field key, for example dimension2, to
						// show the chosen name.
						if (rd.getEntityNumber().equals(info.getEntityNumber())) {
							setIfCheck(getModel(), rd.getIndex(), info.getShowName());
							break;
						}
					}
				}
				getPageCache().put(SELECTINFOMAP,SerializationUtils.toJsonString(infoMap));
			}
		}
	}

	/**
	 * Passes an earlier selection into the window so it opens preselected; showName and parseInfo
	 * must both be non-empty, while selectType may be absent.
	 */
	private void putSelectExecutorParams(FilterDimemsionParam params, String executorJson) {
		if (WfUtils.isEmpty(executorJson)) {
			return;
		}
		JSONObject exeObject = JSONObject.parseObject(executorJson);
		String radioOption = exeObject.getString("selectType");
		String field = exeObject.getString("showName");
		String info = exeObject.getString("parseInfo");
		if (WfUtils.isNotEmpty(field) && WfUtils.isNotEmpty(info)) {
			params.setSelectInfo(radioOption,field,info);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// init runs first because load reads fieldMap, which init fills.
		init();
		load();
	}

	/**
	 * For an audit flow the bill is the process entry bill, or else the entityNumber of the first
	 * flow element; otherwise it comes from the node named by nodeProperties.itemId in the
	 * context, where AutoTask and EventSupportTask hold an entity id that MetadataDao turns into a
	 * number.
	 */
	private void init() {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		kd.bos.workflow.bpmn.model.Process process  = extractProcessFromParameter(parameter);
		String entraBill = null;
		//提示信息
		String errorInfo = null;
		if(ProcessType.AuditFlow.name().equals(process.getProcessType())) {
			entraBill = process.getEntraBill();
			List<FlowElement> flowElementList = process.getFlowElementList();
	        if(WfUtils.isEmpty(entraBill) && flowElementList != null && !flowElementList.isEmpty()) {
	            entraBill = (String)flowElementList.get(0).getPropertyValue("entityNumber");
	        }
	        errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5355\u636e\u201d\u3002","PartRolePlugin_5","bos-wf-formplugin",new Object[] {});
		} else {
			//节点栏参照
			Map<String, Object> customParams = parameter.getCustomParams();
			JSONObject context = (JSONObject) customParams.get("context");
	        if(context != null) {
	        	JSONObject nodeProperties = context.getJSONObject("nodeProperties");
	            if(nodeProperties != null) {
	                String itemId = nodeProperties.getString("itemId");
	                FlowElement flowElement = process.getFlowElement(itemId);
	                
	                if(flowElement instanceof BillTask) {
	                    entraBill =((BillTask) flowElement).getEntityNumber();
	                    errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5f53\u524d\u5355\u636e\u201d\u3002","PartRolePlugin_13","bos-wf-formplugin",new Object[] {});
	                } 
	                else if(flowElement instanceof UserTask) {
	            		UserTask task = (UserTask) flowElement;
	                	entraBill = task.getEntityNumber();
	                	errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5355\u636e\u201d\u3002","PartRolePlugin_5","bos-wf-formplugin",new Object[] {});
	                }
	                else if(flowElement instanceof AutoTask) {
	        			AutoTask task = (AutoTask) flowElement;
	                	entraBill = MetadataDao.getNumberById(task.getEntityId());
	                	errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5355\u636e\u201d\u3002","PartRolePlugin_5","bos-wf-formplugin",new Object[] {});
	                } 
	                else if(flowElement instanceof NotifyTask) {
	        			NotifyTask task = (NotifyTask) flowElement;
	                	entraBill = task.getEntityNumber();
	                	errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5355\u636e\u201d\u3002","PartRolePlugin_5","bos-wf-formplugin",new Object[] {});
	                }
	                else if(flowElement instanceof EventSupportTask) {
	                	EventSupportTask task = (EventSupportTask) flowElement;
	                	entraBill = MetadataDao.getNumberById(task.getEntityId());
	                	errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5355\u636e\u201d\u3002","PartRolePlugin_5","bos-wf-formplugin",new Object[] {});
	                }
	                else if(flowElement instanceof CallActivity) {
						CallActivity callTask = (CallActivity) flowElement;
						entraBill = callTask.getEntityNumber();
						errorInfo = ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u9009\u62e9\u201c\u5355\u636e\u201d\u3002","PartRolePlugin_5","bos-wf-formplugin",new Object[] {});
					}
	            }
	        }
		}
        
		// A node of none of the listed types leaves errorInfo null, so no tip is shown and nothing
		// is cached.
		if (WfUtils.isEmpty(entraBill)) {
			if(WfUtils.isNotEmpty(errorInfo))
				this.getView().showTipNotification(errorInfo);
		}else {
			getPageCache().put("entraBill", entraBill);
			MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(entraBill);
			// Header fields are captioned with a prefix and each entry's row fields without one; a
			// later item with the same value overwrites an earlier one in fieldMap.
			List<ComboItem> fieldItems = extractOrgItemsFromEntityCacheForPartRole(mainEntity,
					ResManager.loadKDString("\u5355\u636e-", "PartRolePlugin_1","bos-wf-formplugin" ,new Object[] {}));
			for (IDataEntityProperty prop : mainEntity.getProperties()) {
				if (prop instanceof EntryProp) {
					List<ComboItem> basedataItems = extractOrgItemsFromEntityCacheForPartRole(
							((EntryProp) prop).getDynamicCollectionItemPropertyType(), null);
					fieldItems.addAll(basedataItems);
				}
			}
			for (ComboItem item : fieldItems) {
				fieldMap.put(item.getValue(), item.getCaption());
			}
		}
	}

	/**
	 * Restores a saved part only when its type is role; any other part hides the organization and
	 * all four dimension fields.
	 */
	private void load() {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		@SuppressWarnings("unchecked")
		Map<String, Object> part = (Map<String, Object>) parameter.getCustomParam("part");
		if (part != null && ROLE.equals(part.get("type"))) {
			IDataModel model = getModel();
			Object roleId = part.get("roleId");
			// The role is set before showDimension, which reads it back from the model to lay out
			// the dimension fields.
			setIfCheck(model, ROLE, roleId);
			//--------参照组织
			Object businessOrgField = part.get("businessOrgField");
			// businessOrgField is either a selection JSON, whose showName is displayed, or a plain
			// field key, which is wrapped as JSON with selectType 2 so the cache always holds the
			// JSON form; an unknown key gets no showName and leaves the field blank.
			if (WfUtils.isJSONObject(businessOrgField)) {
				JSONObject obj = JSONObject.parseObject(businessOrgField.toString());
				setIfCheck(model, BOS_ORG, obj.get("showName"));
			} else if (WfUtils.isNotEmptyString(businessOrgField) && !WfUtils.isJSONObject(businessOrgField)) {
				JSONObject obj = new JSONObject();
				obj.put("parseInfo", businessOrgField);
				obj.put("selectType", "2");
				LocaleString field = fieldMap.get(businessOrgField);
				if (field != null) {
					obj.put("showName", field.getLocaleValue());
					setIfCheck(model, BOS_ORG, field.getLocaleValue());
				}
				businessOrgField = obj.toJSONString();
			}
			getPageCache().put(BOS_ORG, (String)businessOrgField);
			// Must run before setDimension, which reads the ROLEDIMENSION cache this call writes.
			showDimension();
			Object dimensionField = part.get("dimensionField");
			if (WfUtils.isNotEmptyString(dimensionField)) {
				@SuppressWarnings("unchecked")
				Map<String, String> dimensionFieldMap = (Map<String, String>) SerializationUtils
						.fromJsonString(dimensionField.toString(), Map.class);
				// Only the selection JSON values are used; entries whose entity metadata no longer
				// exists are skipped.
				for (String executorJson : dimensionFieldMap.values()) {
					if (WfUtils.isEmpty(executorJson)) {
						continue;
					}
					JSONObject exeObject = JSONObject.parseObject(executorJson);
					String radioOption = exeObject.getString("selectType");
					String field = exeObject.getString("showName");
					String info = exeObject.getString("parseInfo");
					String entityNumber = exeObject.getString("entityNumber");
					if (!WfUtils.isNullObject(WfRoleDimensionUtil.getObjectType(entityNumber))) {
						setDimension(new FilterDimemsionParam.SelectInfo(entityNumber, radioOption, field, info));
					}
				}
			}
		} else {
			getView().setVisible(false, new String[]{BOS_ORG, DIMENSION1,DIMENSION2,DIMENSION3,DIMENSION4});
		}	
	}

	private void showRoles() {
		final BasedataEdit roleF7 = ((BasedataEdit) getControl(ROLE));
		// Before the role list opens, roles are limited to those whose orgunit lies in the
		// organizations the current administrator may see in the wf_role list; with no such
		// organizations no filter is added.
		roleF7.addBeforeF7SelectListener((BeforeF7SelectEvent beforeF7SelectEvent) -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			listShowParameter.getListFilterParameter();
			List<Long> orgIds = AdminLevelControlManager.get().getJurisdictionalOrgByEntity("wf_role",
					WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			if(WfUtils.isNotEmptyForCollection(orgIds)) {
				beforeF7SelectEvent.getCustomQFilters().add(new QFilter("orgunit", "in", orgIds));
			}
		});
		// Detail viewing is handled by accept, which this class implements as a Consumer.
		roleF7.addBeforeF7ViewDetailListener(this);
	}

	/**
	 * Starts with all four dimension fields marked for hiding and removes each index the role
	 * uses. For example, a role with dimensions at dimension1 and dimension3 leaves dimension2 and
	 * dimension4 hidden. Without a selected role the cache is untouched and all four are hidden.
	 */
	private void showDimension() {
		List<String> fieldList = Lists.newArrayList(DIMENSION1, DIMENSION2, DIMENSION3, DIMENSION4);
		DynamicObject role = (DynamicObject) getModel().getValue(ROLE);
		if (role != null) {
			String roleDimension = role.getString(ROLEDIMENSION);
			if (WfUtils.isNotEmpty(roleDimension)) {
				StringBuilder delNumber = new StringBuilder();
				Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(roleDimension);
				// A missing isOrgFieldEnable flag defaults to true, keeping the organization field
				// visible.
				Boolean isOrgFieldEnable = Optional.ofNullable((Boolean) dimensionInfos.get("isOrgFieldEnable"))
						.orElseGet(() -> Boolean.TRUE);
				getView().setVisible(isOrgFieldEnable, BOS_ORG);
				List<RoleDimension> list = (List<RoleDimension>) dimensionInfos.get("dimensions");
				for (RoleDimension dimension : list) {
					String entityNumber = dimension.getEntityNumber();
					DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
					if (WfUtils.isNullObject(dynObject)) {
						// Entities without metadata are gathered into one error message; their
						// field index is still taken out of fieldList below.
						delNumber = delNumber.append(entityNumber).append("\u3001");
					} else {
						DynamicObjectType type = dynObject.getDynamicObjectType();
						TextEdit field = (TextEdit) getControl(dimension.getIndex());
						// The caption and the cached dimension name both take the entity's display
						// name.
						field.setCaption(type.getDisplayName());
						dimension.setName(type.getDisplayName());
						getView().setVisible(true, dimension.getIndex());
						setIfCheck(getModel(), dimension.getIndex(), null);
					}
					fieldList.remove(dimension.getIndex());
				}
				if (delNumber.length() != 0) {
					getView().showErrorNotification(String.format(
							ResManager.loadKDString("number\u4e3a\u201c%s\u201d\u7684\u5143\u6570\u636e\u4e0d\u5b58\u5728\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u8c03\u6574\u7ef4\u5ea6\u8bbe\u7f6e\u3002",
									"PartRolePlugin_10", "bos-wf-formplugin", new Object[] {}),
							delNumber.substring(0, delNumber.length() - 1)));
				}
				// Click, closedCallBack, setDimension and cleanDimension read this list, and the
				// parent view gets the same list under partRoleDimension.
				getPageCache().put(ROLEDIMENSION, SerializationUtils.toJsonString(list));
				if (getView().getParentView() != null) {
					getView().getParentView().getPageCache().put("partRoleDimension",
							SerializationUtils.toJsonString(list));
				}
			} else {
				// A role without dimensions shows the organization field and removes the parent's
				// partRoleDimension entry.
				getView().setVisible(true, new String[]{BOS_ORG});
				if (getView().getParentView() != null) {
					getView().getParentView().getPageCache().remove("partRoleDimension");
				}
			}	
		}
		if (!fieldList.isEmpty()) {
			getView().setVisible(false, fieldList.toArray(new String[fieldList.size()]));
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		String  propName = property.getName();
		// A new role clears cached and displayed organization and dimension selections before
		// re-laying out the fields, since its dimensions can differ. Editing the organization
		// field drops its cached selection, and editing a dimension field drops that dimension's
		// SELECTINFOMAP entry.
		switch (propName) {
			case ROLE:
				getPageCache().remove(SELECTINFOMAP);
				getPageCache().remove(BOS_ORG);
				getModel().setValue(BOS_ORG, null);
				getModel().setValue(DIMENSION1, null);
				getModel().setValue(DIMENSION2, null);
				getModel().setValue(DIMENSION3, null);
				getModel().setValue(DIMENSION4, null);
				showDimension();
				break;
			case BOS_ORG:
				getPageCache().remove(BOS_ORG);
				break;
			case DIMENSION1:
			case DIMENSION2:
			case DIMENSION3:
			case DIMENSION4:
				cleanDimension(propName);
				break;
		}
	}

	/**
	 * Finds the role dimension with the selection's entity number, shows its name in that field
	 * and records it in SELECTINFOMAP; with no match or no cached dimensions nothing happens.
	 */
	private void setDimension(FilterDimemsionParam.SelectInfo info) {
		String roleDimension = getPageCache().get(ROLEDIMENSION);
		String entityNumber = info.getEntityNumber();
		if (WfUtils.isNotEmpty(roleDimension)) {
			List<RoleDimension> list = SerializationUtils.fromJsonStringToList(roleDimension,RoleDimension.class);
			for (RoleDimension rd : list) {
				if (rd.getEntityNumber().equals(entityNumber)) {
					setIfCheck(getModel(), rd.getIndex(), info.getShowName());
					putSelectInfoMap(entityNumber,info.toString());
					break;
				}
			}
		}
	}

	private void putSelectInfoMap(String entityNumber,String info) {
		String selectinfoString = getPageCache().get(SELECTINFOMAP);
		// Sized for the four dimension fields.
		Map<String, String> infoMap = new HashMap<>(4);
		if (WfUtils.isNotEmpty(selectinfoString)) {
			infoMap = SerializationUtils.fromJsonString(selectinfoString,Map.class);
		}
		infoMap.put(entityNumber, info);
		getPageCache().put(SELECTINFOMAP,SerializationUtils.toJsonString(infoMap));
	}

	/**
	 * Translates the field key to its dimension's entity number, which is the key SELECTINFOMAP
	 * uses.
	 */
	private void cleanDimension(String propName) {
		String roleDimension = getPageCache().get(ROLEDIMENSION);
		if (WfUtils.isNotEmpty(roleDimension)) {
			List<RoleDimension> list = SerializationUtils.fromJsonStringToList(roleDimension,RoleDimension.class);
			for (RoleDimension rd : list) {
				if (propName.equals(rd.getIndex())) {
					removeSelectInfoMap(rd.getEntityNumber());
					break;
				}
			}
		}
	}

	/**
	 * Does nothing when no selections are cached.
	 */
	private void removeSelectInfoMap(String entityNumber) {
		String selectinfoString = getPageCache().get(SELECTINFOMAP);
		if (WfUtils.isNotEmpty(selectinfoString)) {
			Map<String, String>  infoMap  = SerializationUtils.fromJsonString(selectinfoString,Map.class);
			infoMap.remove(entityNumber);
			getPageCache().put(SELECTINFOMAP,SerializationUtils.toJsonString(infoMap));
		}
	}
	
	@Override
	public void accept(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
		// Without a primary key the default detail view goes ahead.
		if (StringUtils.isBlank(beforeF7ViewDetailEvent.getPkId())) {
			return ;
		}
		Long pkId = (Long) beforeF7ViewDetailEvent.getPkId();
		// Only roletype is loaded, which is enough to decide which form to open.
		DynamicObject dynObj  = BusinessDataServiceHelper.loadSingle(pkId, "wf_role","roletype");
		// Roles of any other type keep the default detail view.
		if (!"approvalposition".equals(dynObj.getString("roletype"))) {
			return;
		}
		// Approval position roles instead open wf_positionrole read-only in a new main tab, with
		// roletype passed as a custom parameter.
		beforeF7ViewDetailEvent.setCancel(true);
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("wf_positionrole");
		Optional.ofNullable(pkId).ifPresent(x -> parameter.setPkId(pkId));
		parameter.getCustomParams().put("roletype", "approvalposition");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		parameter.setStatus(OperationStatus.VIEW);
		getView().showForm(parameter);
	}
	
}
