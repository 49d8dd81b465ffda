/*
 * Edits the basic information of an existing workflow node template in a dialog. On creation it
 * loads the template named by the "number" custom parameter, fills the form and locks fields
 * according to the open status. Clicking OK checks a specific permission, then verifyData, then
 * getBasicInformation, and passes the map to the repository service. After that it notifies the
 * parent view, logs the operation and closes. The node group picker is filtered so that system
 * groups cannot be chosen.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntityConstants;

/**
 * Registers itself as the F7 listener of the group field, so beforeF7Select runs each time that
 * picker opens.
 */
public class NodeTemplateAddPlugin extends AbstractWorkflowPlugin implements BeforeF7SelectListener {

    /**
     * Entity key used for loading, for the duplicate queries, for the permission check and for the
     * operation log.
     */
    private final static String WF_NODETEMPLATE = "wf_nodetemplate";

    private static final String BTNOK = "btnok";
    
    private static final String NODENUMBER = "nodenumber";
    
    private static final String NODENAME = "nodename";
    
    private static final String INHERITNODE = "inheritnode";

    private static final String NODEGROUP = "nodegroup";
    
    private final static String CREATOR = "creator";
    
    private final static String ATTRIBUTEEXPEND = "attributeexpend";
    
    private final static String PLUGINEXPEND = "pluginexpend";
    
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTNOK);
        // The cast needs the group control to be a BasedataEdit; any other control type throws
        // ClassCastException here.
        BasedataEdit basedataEdit = (BasedataEdit)this.getControl(NODEGROUP);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取节点模板基本信息
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The template number selects the record to load; when no record matches, only the hiding
        // and locking below take effect.
        String number = (String) formShowParameter.getCustomParam("number");
        
        //隐藏属性展开、插件展开
        this.getView().setVisible(Boolean.FALSE, ATTRIBUTEEXPEND, PLUGINEXPEND);
        
        OperationStatus status = formShowParameter.getStatus();
        // VIEW locks all five fields and EDIT locks only the inherit node and the creator; any
        // other status leaves every field enabled.
        if(OperationStatus.VIEW.equals(status)){
        	this.getView().setEnable(Boolean.FALSE, NODENUMBER,NODENAME,INHERITNODE,NODEGROUP,CREATOR);
        }else if(OperationStatus.EDIT.equals(status)){
        	//编辑修改节点名称，节点分组
        	this.getView().setEnable(Boolean.FALSE, INHERITNODE,CREATOR);
        }
        QFilter[] filtersNodeTemplate = {new QFilter("number", "=", number)};
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(WF_NODETEMPLATE, "number,name,stenciltype,groupid,appid,creator", filtersNodeTemplate);
        
        if(dyo == null){
            return;
        }
        this.getModel().setValue(NODENUMBER, dyo.getString("number"));
        this.getModel().setValue(NODENAME, dyo.getLocaleString("name"));
	    //自定义节点模板继承类型为模板类型的
        QFilter[] stencilTypeArray = {new QFilter("number", "=", dyo.getString("stenciltype"))};
		DynamicObject stencilTypeObj = QueryServiceHelper.queryOne(WF_NODETEMPLATE, "id", stencilTypeArray);
		long stencilTypeId = stencilTypeObj == null ? 0 : stencilTypeObj.getLong("id");
		this.getModel().setValue(INHERITNODE, stencilTypeId);
		this.getModel().setValue(NODEGROUP, dyo.getLong("groupid.id"));
		// The creator can come back as a raw Long or as a referenced DynamicObject; both become an
		// id, and any other value, null included, leaves 0.
		Object creatorObj = dyo.get("creator");
		Long creatorId = 0L;
		if(creatorObj instanceof Long){
		    creatorId = (Long)creatorObj;
		}else if(creatorObj instanceof DynamicObject){
		    creatorId = ((DynamicObject)creatorObj).getLong("id");
		}
		this.getModel().setValue(CREATOR, creatorId);
    }
    
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if(BTNOK.equals(key)){
            // Only the current user id varies; the app and permission item ids are fixed strings.
            // On refusal nothing is validated or saved.
            if (!PermissionServiceHelper.hasSpecificPerm(
                    Long.parseLong(RequestContext.get().getUserId()),
                    "a479ec06000000ac",
                    WF_NODETEMPLATE, "4715a0df000000ac")) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("您没有修改的权限。",
                        "NodeTemplateLibraryTablePlugin_11",
                        "bos-wf-formplugin", new Object[0]));
                return;
            }
            updateBasicInfo();
        }
    }

    /**
     * 更新节点模板基本信息
     */
    private void updateBasicInfo(){
        // Any exception from saving, notifying or logging is logged with its stack trace and shown
        // with its message, and the dialog stays open.
        try {
            //数据校验
            if(!verifyData()){
                return;
            }
            Map<String,Object> baiscInfoMap = getBasicInformation();
            getRepositoryService().updateNodeTemplateBaiscInfo(baiscInfoMap);
            //修改成功提示
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("修改成功。", "NodeTemplateAddPlugin_1", 
                        "bos-wf-formplugin", new Object[0]), 3000);
            // Sends the parent view's pending actions, including the success notification queued
            // on it, so they reach the client before this dialog closes.
            this.getView().sendFormAction(this.getView().getParentView());
            WfUtils.addOpLog(WF_NODETEMPLATE, "updateBasicInfo", 
                    new MultiLangEnumBridge("修改基本信息","NodeTemplateAddPlugin_3","bos-wf-formplugin"), 
                    new MultiLangEnumBridge("节点模板基本信息修改成功。","NodeTemplateAddPlugin_4","bos-wf-formplugin"), new Object[0]);
            // The parent's close callback receives null rather than the edited data.
            this.getView().returnDataToParent(null);
            this.getView().close();
        }catch(Exception e) {
            logger.error(WfUtils.getExceptionStacktrace(e));
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("修改失败，原因为：%s。","NodeTemplateAddPlugin_2",
                        "bos-wf-formplugin", new Object[0]),e.getMessage()));
        }
    }
    
    /**
     * 校验数据是否有误
     */
    private boolean verifyData(){
        // Checks run in a fixed order: required fields, number format, unique number, name unique
        // within the entity, name unique within the group. The first failure shows its message and
        // returns false.
        boolean result = true;
        IDataModel dataModel = this.getModel();
        //节点编码
        String nodeNumber  = (String)dataModel.getValue(NODENUMBER);
        //节点名称
        ILocaleString nodeName = (ILocaleString)dataModel.getValue(NODENAME);
        //所属分组
        Object nodegroupObj = dataModel.getValue(NODEGROUP);
        //数据完整性验证
        if(WfUtils.isEmpty(nodeNumber) || WfUtils.isEmpty(nodeName) || nodegroupObj == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“编码”、“名称”、“所属分组”。",
                    "NodeTemplateCopyBasicInfoPlugin_1",
                    "bos-wf-formplugin", new Object[0]));
            return false;
        }
        Long nodeGroupId  = 0L;
        // When the group value is not a DynamicObject, nodeGroupId stays 0, so the group name
        // check compares against group 0.
        if(this.getModel().getValue(NODEGROUP) instanceof DynamicObject){
            DynamicObject nodeGroup = (DynamicObject)nodegroupObj;
            nodeGroupId = nodeGroup.getLong("id");
        }
        //编码合法性验证
        if (!nodeNumber.matches("^[A-Za-z][A-Za-z0-9_]*$")) {
            this.getView().showErrorNotification(ResManager.loadKDString("“节点编码”只能包含字母、数字、下划线，"
                    + "且必须以字母开头。","NodeTemplateCopyBasicInfoPlugin_3",
                    "bos-wf-formplugin", new Object[0]));
            return false;
        }
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The custom "id" is this template's own id as a String; numberFilter2 removes this record
        // from every duplicate query, so saving unchanged values does not clash with itself.
        String id = (String)parameter.getCustomParam("id");
        QFilter numberFilter1 = new QFilter("number", "=",nodeNumber);
        QFilter numberFilter2 = new QFilter("id","!=",Long.valueOf(id));
        QFilter[] numberFilters = {numberFilter1,numberFilter2};
        //判断节点编码是否存在
        boolean existNodeTemplate = QueryServiceHelper.exists(WF_NODETEMPLATE, numberFilters);
        if(existNodeTemplate) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前编码已存在。",
                    "NodeTemplateCopyBasicInfoPlugin_4","bos-wf-formplugin", new Object[0]));
            return false;
        }
        //获取当前节点模板数据
        NodeTemplateEntity nodeTemplate = (NodeTemplateEntity) getRepositoryService(). 
                  findEntityById(Long.valueOf(id), WF_NODETEMPLATE);
        // The per-entity name check runs only for templates bound to an entity; it compares the
        // name's toString() value with stored names.
        String entityNumber = nodeTemplate == null ? null : nodeTemplate.getEntityId();
        if(WfUtils.isNotEmpty(entityNumber)){
            QFilter entityNumberAndNameFilter1 = new QFilter("name","=",nodeName.toString());
            QFilter entityNumberAndNameFilter2 = new QFilter("entityid", "=",entityNumber);
            QFilter[] entityNumberAndNameFilters = {entityNumberAndNameFilter1,entityNumberAndNameFilter2,
                    numberFilter2};
            boolean existNodeTemplateName = QueryServiceHelper.exists(WF_NODETEMPLATE, entityNumberAndNameFilters);
            if(existNodeTemplateName){
                this.getView().showErrorNotification(ResManager.loadKDString("同一个实体，节点模板的“节点名称”不能相同。",
                        "NodeTemplateCopyBasicInfoPlugin_6","bos-wf-formplugin", new Object[0]));
                return false;
            }
        }
        // Reuses numberFilter2, so another template in the same group with the same name blocks
        // the save but this one does not.
        QFilter groupAndNameFilter1 = new QFilter("name","=",nodeName.toString());
        QFilter groupAndNameFilter2 = new QFilter("groupid", "=",nodeGroupId);
        QFilter[] groupAndNameFilters = {groupAndNameFilter1,groupAndNameFilter2,
                numberFilter2};
        boolean existNodeTemplateName = QueryServiceHelper.exists(WF_NODETEMPLATE, groupAndNameFilters);
        if(existNodeTemplateName){
            this.getView().showErrorNotification(ResManager.loadKDString("同一个分组下，节点模板的“节点名称”不能相同。",
                    "NodeTemplateCopyBasicInfoPlugin_5","bos-wf-formplugin", new Object[0]));
            return false;
        }
        return result;
    }
    
    /**
     * 获取基础信息
     */
    private Map<String,Object> getBasicInformation(){
        // Keys are id, nodeNumber, nodeName and nodeGroup. The id stays a String and the name
        // stays an ILocaleString.
        Map<String,Object> baiscInfoMap = new HashMap<String,Object>(6);
        //获取数据模型
        IDataModel dataModel = this.getModel();
        //获取节点模板基本信息
        FormShowParameter parameter = this.getView().getFormShowParameter();
        //编号
        String id = (String)parameter.getCustomParam("id");
        baiscInfoMap.put("id", id);
        //获取节点编码
        String nodeNumber  = (String)dataModel.getValue(NODENUMBER);
        baiscInfoMap.put("nodeNumber", nodeNumber);
        //节点名称
        ILocaleString nodeName = (ILocaleString)dataModel.getValue(NODENAME);
        baiscInfoMap.put("nodeName", nodeName);
        // 所属分组
        String nodeGroup;
        // nodeGroup is added only when the group field holds a DynamicObject; otherwise the map
        // has no group entry.
        if(this.getModel().getValue(NODEGROUP) instanceof DynamicObject) {
            DynamicObject nodeGroupObject = (DynamicObject)this.getModel().getValue(NODEGROUP);
            nodeGroup = nodeGroupObject.getString("id");
            baiscInfoMap.put("nodeGroup", nodeGroup);
        }
        return baiscInfoMap;
    }

    /**
     * 所属分组弹出框中过滤类型不显示系统内置的节点
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        List<QFilter> customQFilters = new ArrayList<QFilter>();
        // The three conditions are ANDed: the group numbered "nodeTemplate_SystemNode" is hidden,
        // along with the group whose id is NOCODEGROUPID and that group's direct children.
        QFilter qFilter1 = new QFilter("number", "!=", "nodeTemplate_SystemNode");
        qFilter1.and(new QFilter("id", "!=", NodeTemplateGroupEntityConstants.NOCODEGROUPID));
        qFilter1.and(new QFilter("parent", "!=", NodeTemplateGroupEntityConstants.NOCODEGROUPID));
        customQFilters.add(qFilter1);
        // Replaces the picker's custom filters with this single combined filter.
        event.setCustomQFilters(customQFilters);
    }
}
