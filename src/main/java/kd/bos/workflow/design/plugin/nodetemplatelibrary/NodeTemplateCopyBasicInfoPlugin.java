/*
 * Dialog for the basic information of a node template being copied or newly added. On creation it
 * prefills number, name and group from the template named by the "nodeTempalteNumber" parameter,
 * and it limits the group picker to enabled groups outside the excluded ones. On OK it checks, in
 * order: the permission, the three required fields, and the number format. For new adds it also
 * checks that the number is unique, that the name is unique within the entity (when one is given),
 * and that the name is unique within the group. Only when every check passes does it hand a result
 * map to the parent and close.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntityConstants;

/**
 * 节点模板维护--复制节点模板的基本信息面板
 */
public class NodeTemplateCopyBasicInfoPlugin extends AbstractWorkflowPlugin implements BeforeF7SelectListener {
	
	/**
	 * Key of the custom parameter that holds the number of the template being copied.
	 */
	private static final String NODETEMPALTENUMBER = "nodeTempalteNumber";	//复制前的节点模板编码
	private static final String CREATOR = "creator";	//创建人
	private static final String NODENUMBER = "nodenumber";	//节点编码
	private static final String NODENAME = "nodename";	//节点名称
	private static final String NODEGROUP = "nodegroup";	//所属分组
	private static final String CONFIRM = "btnok";	//确认按钮
	private static final String ISNEWADD = "isNewAdd";	//是否新增
	private static final String NUMBER = "number";	//编码
	
	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(CONFIRM);
		
		// Registering on the group field lets `beforeF7Select` restrict which groups can be
		// picked.
		BasedataEdit basedataEdit = (BasedataEdit) this.getControl(NODEGROUP);
		basedataEdit.addBeforeF7SelectListener(this);
	}
	

	@Override
	public void afterCreateNewData(EventObject e) {
		//获取复制的节点的模板基本信息
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String nodeTempalateNumber = (String)parameter.getCustomParam(NODETEMPALTENUMBER);
		// Without a source template number, the fields start empty and only the explanation label
		// is set.
		if(WfUtils.isNotEmpty(nodeTempalateNumber)) {
			QFilter[] filters = new QFilter[] { new QFilter(NUMBER, "=", nodeTempalateNumber)};
			String fields  = String.format("%s,%s,%s", NUMBER,"name","groupid");
			
			List<NodeTemplateEntity> nodeTemplates  = this.getRepositoryService().findEntitiesByFilters(
					"wf_nodetemplate", filters, fields, null);
			// Only the first matching template is used for prefilling.
			if(nodeTemplates != null && !nodeTemplates.isEmpty()) {
				NodeTemplateEntity nodeTemplate = nodeTemplates.get(0);
				this.getModel().setValue(NODENUMBER, nodeTemplate.getNumber());
				this.getModel().setValue(NODENAME, nodeTemplate.getName());
				this.getModel().setValue(NODEGROUP, nodeTemplate.getGroupId());
			}
		}
		
		Label label = (Label) this.getControl("explainlabel");
		// Explains the `retainbill` checkbox: unchecked clears bill-related node properties on
		// save, checked keeps them.
		String labelText = ResManager.loadKDString("说明：默认不勾选，在保存时将清除节点上单据相关的属性，"
				+ "此节点模板可在任意流程中使用；勾选后，在保存时将保留节点上单据相关的属性，此节点模板可在相同单据的流程中使用。",
				"WorkflowNodeTemplatePlugin_2", "bos-wf-formplugin", new Object[0]);
		label.setText(labelText);
	}

	@Override
	public void click(EventObject evt) {
		Control ctl = (Control) evt.getSource();
		String key = ctl.getKey();

		// 处理自己写的按钮点击事件
		if (CONFIRM.equals(key)) {
			// 判断当前人员有没有权限来编辑节点模板，判断是否有"保存"的权限
			boolean hasSpecificPerm = PermissionServiceHelper.hasSpecificPerm(
					Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac",
					"wf_nodetemplate", "0=KX5+QVF5+R");
			// Lacking the permission ends the handler with an error; no field checks run.
			if (!hasSpecificPerm) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("您没有“保存”的权限。",
						"WorkflowNodeTemplatePlugin_1", "bos-wf-formplugin", new Object[0]));
				return;
			}

			// 获取节点编码、节点名称和所属分组，均为必填
			String nodeNumber = (String) this.getModel().getValue(NODENUMBER);
			ILocaleString nodeName = (ILocaleString) this.getModel().getValue(NODENAME);
			DynamicObject nodeGroupDynamicObject = (DynamicObject) this.getModel().getValue(NODEGROUP);
			// All three fields are required, and any missing one stops the handler before format
			// or uniqueness checks.
			if (WfUtils.isEmpty(nodeNumber) || WfUtils.isEmpty(nodeName) || nodeGroupDynamicObject == null) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("请按要求填写“编码”、“名称”、“所属分组”。",
						"NodeTemplateCopyBasicInfoPlugin_1", "bos-wf-formplugin", new Object[0]));
				return;
			}

			// 判断节点编码是否符合要求：以字母开头、只能包含字母、数字和下划线。
			if (!nodeNumber.matches("^[A-Za-z][A-Za-z0-9_]*$")) {
				this.getView().showErrorNotification(ResManager.loadKDString("“节点编码”只能包含字母、数字、下划线，且必须以字母开头。",
						"NodeTemplateCopyBasicInfoPlugin_3", "bos-wf-formplugin", new Object[0]));
				return;
			}

			FormShowParameter parameter = this.getView().getFormShowParameter();
			// The uniqueness checks below run only for new adds; for edits they are skipped and
			// the values are returned directly.
			boolean isNewAdd = (Boolean) parameter.getCustomParam(ISNEWADD);
			if (isNewAdd) {
				// 检测是否同编码
				QFilter[] numberFilters = new QFilter[] { new QFilter(NUMBER, "=", nodeNumber) };
				// The number must be unique across all node templates, whatever their group.
				boolean existNodeTemplateNumber = QueryServiceHelper
						.exists("wf_nodetemplate", numberFilters);
				if (existNodeTemplateNumber) {
					this.getView().showErrorNotification(ResManager.loadKDString("当前编码已存在。",
							"NodeTemplateCopyBasicInfoPlugin_4", "bos-wf-formplugin", new Object[0]));
					return;
				}

				// 获取实体编码，是否同实体下是否同名称
				String entityNumber = (String) parameter.getCustomParam("entityNumber");
				// The entity-scoped name check runs only when the parent passed an "entityNumber";
				// the name is compared through `nodeName.toString()`.
				if (WfUtils.isNotEmpty(entityNumber)) {
					// 判断是否同实体内，是否同名
					QFilter entityNumberAndNameFilter1 = new QFilter("name", "=", nodeName.toString());
		    		QFilter entityNumberAndNameFilter2 = new QFilter("entityid", "=", entityNumber);
		    		QFilter[] entityNumberAndNameFilters = new QFilter[] {entityNumberAndNameFilter1, entityNumberAndNameFilter2};
		    		boolean existNodeTemplateName = QueryServiceHelper.exists("wf_nodetemplate",
							entityNumberAndNameFilters);
		    		if(existNodeTemplateName) {
		    			this.getView().showErrorNotification(ResManager.loadKDString("同一个实体，节点模板的“节点名称”不能相同。",
								"NodeTemplateCopyBasicInfoPlugin_6", "bos-wf-formplugin", new Object[0]));
						return;
		    		}
				}
				
				//判断同一分组下是否同名
				QFilter groupAndNameFilter1 = new QFilter("name", "=", nodeName.toString());
	    		QFilter groupAndNameFilter2 = new QFilter("groupid", "=", nodeGroupDynamicObject.getLong("id"));
	    		QFilter[] groupAndNameFilters = new QFilter[] {groupAndNameFilter1, groupAndNameFilter2};
	    		boolean existNodeTemplateName = QueryServiceHelper.exists("wf_nodetemplate",
						groupAndNameFilters);
	    		if(existNodeTemplateName) {
	    			this.getView().showErrorNotification(ResManager.loadKDString("同一个分组下，节点模板的“节点名称”不能相同。",
							"NodeTemplateCopyBasicInfoPlugin_5", "bos-wf-formplugin", new Object[0]));
					return;
	    		}
			}
			// Reached only after every applicable check passes.
			this.saveNodeTemplateInfo();
		}
	}
	
    private void saveNodeTemplateInfo() {
    	//获取节点编码、节点名称和所属分组
        String nodeNumber = (String)this.getModel().getValue(NODENUMBER);
        ILocaleString nodeName = (ILocaleString) this.getModel().getValue(NODENAME);
        DynamicObject nodeGroupDynamicObject = (DynamicObject) this.getModel().getValue(NODEGROUP);
        // The group id is passed on as a string, while the creator id stays a Long.
        String nodeGroup = nodeGroupDynamicObject.getString("id");
        DynamicObject creatorDynamicObject = (DynamicObject) this.getModel().getValue(CREATOR);
        Long creator = creatorDynamicObject.getLong("id");
        
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put(NODENUMBER, nodeNumber);
        resultMap.put(NODENAME, nodeName);
        resultMap.put(NODEGROUP, nodeGroup);
        resultMap.put(CREATOR, creator);
        
        FormShowParameter parameter = this.getView().getFormShowParameter();
        boolean isNewAdd = (Boolean) parameter.getCustomParam(ISNEWADD);
        resultMap.put(ISNEWADD, isNewAdd);
		// The `retainbill` checkbox value becomes `isRetainBillInfo`, telling the receiver whether
		// bill-related properties are kept.
		boolean isRetainBillInfo = (Boolean) this.getModel().getValue("retainbill");
		resultMap.put("isRetainBillInfo", isRetainBillInfo);

		// 获取自定义属性白名单
		String customWhiteListStr = getPageCache().get("customWhiteProperties");
		// The whitelist stays null if it is not in the page cache or fails to parse; a parse
		// failure is only logged.
		List<String> customWhiteList = null;
		if (StringUtils.isNotEmpty(customWhiteListStr)) {
			try {
				customWhiteList = SerializationUtils.fromJsonStringToList(customWhiteListStr, String.class);
			} catch (Exception ex) {
				logger.error("白名单解析失败:", ex);
			}
		}
		resultMap.put("customWhiteProperties", customWhiteList);

		// The map goes back to the parent view; this dialog writes nothing to the database itself.
		this.getView().returnDataToParent(resultMap);
        this.getView().close();
	}

	/**
     * 节点模板分组下拉框的过滤：排除系统节点分组及NOCODEGROUPID分组和其下级分组，只能选择启用的分组。
     */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		List<QFilter> customQFilters = new ArrayList<>();
		// The four conditions are ANDed into one filter; the parent condition removes groups whose
		// direct parent is the excluded group.
		QFilter qFilter1 = new QFilter("number", "!=", "nodeTemplate_SystemNode");
		qFilter1.and(new QFilter("id", "!=",NodeTemplateGroupEntityConstants.NOCODEGROUPID));
		qFilter1.and(new QFilter("parent", "!=",NodeTemplateGroupEntityConstants.NOCODEGROUPID));
		qFilter1.and(new QFilter("enable", "=","1"));
		customQFilters.add(qFilter1);
		event.setCustomQFilters(customQFilters);
	}
}
