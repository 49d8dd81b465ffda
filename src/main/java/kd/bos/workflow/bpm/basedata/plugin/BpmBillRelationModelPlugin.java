/*
 * Edit-form plugin for a bill relation model record, driven by its relation type reference. After
 * binding, and whenever that reference changes, the paramjson control is shown only when the
 * type's number is correlation; a change also copies that number into relationtype. Clicking
 * paramjson opens the form named by the type's modelformid, and the map the dialog returns is
 * serialized back into paramjson. Before save, the number, name, source bill, target bill and
 * relation type are checked, and all failures are shown in a single tip.
 */
package kd.bos.workflow.bpm.basedata.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

/**
 * @Description 单据关系配置编辑插件
 */
public class BpmBillRelationModelPlugin extends AbstractWorkflowPlugin {

    /**
     * 页码值常量
     */
    public static final String RELATIONTYPE = "relationtype";
    /**
     * Serves as the field key, the click key and the callback action id, so click and
     * closedCallBack both match on this same string.
     */
    public static final String PARAMJSON = "paramjson";
    public static final String SRCBILL = "srcbill";
    public static final String TARGETBILL = "targetbill";


    /**
     * Key of the relation type reference; relationtype, by contrast, holds only that type's
     * number, copied in propertyChanged.
     */
    private static final String RELATIONTYPEID = "relationtypeid";



    public static final String RELATIONTYPE_BOTP = "botp";
    public static final String RELATIONTYPE_DAP = "dap";
    public static final String RELATIONTYPE_CORRELATION = "correlation";

	public static final String NUMBER="number";
	/**
	 * Anchored at both ends, with a letter first and then letters, digits, underscores or dots:
	 * a1_b.c passes, while 1abc and ab-c fail.
	 */
	public static final String PROCESS_NUMBER_REGULAR = "^[A-Za-z][A-Za-z0-9_.]*$";

    /**
     * 注册监听事件
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { PARAMJSON });
    }

    /**
     * 数据绑定后按关系类型设置参数控件的显示
     * @param e 事件对象
     */
    @Override
    public void afterBindData(EventObject e) {
        DynamicObject relationType = (DynamicObject) this.getModel().getValue(RELATIONTYPEID);
        // Applies the visibility rule to the loaded data, so an existing correlation record shows
        // its parameter control when the form opens.
        setParamJsonVisibleState(relationType);
    }

    /**
     * 控件点击事件
     * @param evt 事件对象
     */
    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        if (PARAMJSON.equals(key)) {
            DynamicObject srcBill = (DynamicObject) this.getModel().getValue(SRCBILL);
            DynamicObject targetBill = (DynamicObject) this.getModel().getValue(TARGETBILL);
            // Both bills must be chosen first, because their numbers are passed to the parameter
            // form.
            if (srcBill == null || targetBill == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择源单和目标单。", "BpmBillRelationModelPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
                return;
            }
            DynamicObject relationType = (DynamicObject) this.getModel().getValue(RELATIONTYPEID);
            String modelFormId = relationType.getString("modelformid");
            Map<String,Object> params = new HashMap<String,Object>(16);
            params.put(SRCBILL,srcBill.get(NUMBER));
            params.put(TARGETBILL, targetBill.get(NUMBER));
            // The current JSON is passed as value so the dialog can start from the saved
            // parameters, and the action id paramjson routes the result to closedCallBack.
            params.put("value", this.getModel().getValue(PARAMJSON));
            this.showForm(PARAMJSON,modelFormId,params);
        }
    }

    /**
     * 弹框操作回调
     * @param event 回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String callBackID = event.getActionId();
        if (PARAMJSON.equals(callBackID)) {
            Object returnData = event.getReturnData();
            // A null result, a non-map result or an empty map leaves the stored JSON unchanged.
            if (returnData instanceof Map && !((Map) returnData).isEmpty()) {
                this.getModel().setValue(PARAMJSON, SerializationUtils.toJsonString(returnData));
            }
        }
    }

    /**
     * 属性改变监听事件
     * @param e 属性改变事件对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        if (RELATIONTYPEID.equals(propName)) {
            ChangeData[] changeData = e.getChangeSet();
            // Only the first change entry is read; a new value that is not a DynamicObject, such
            // as null, clears relationtype and leaves relationType null, which hides paramjson.
            Object newValue = changeData[0].getNewValue();
            DynamicObject relationType = null;
            if (newValue instanceof DynamicObject) {
                relationType = (DynamicObject)newValue;
                this.getModel().setValue(RELATIONTYPE, relationType.getString(NUMBER));
            } else {
                this.getModel().setValue(RELATIONTYPE, null);
            }
            setParamJsonVisibleState(relationType);
        }
    }

    /**
     * 设置paramjson参数控件的是否显示
     * @param relationType 关系类型
     */
    private void setParamJsonVisibleState(DynamicObject relationType) {
        // A null type, or any number other than correlation (botp or dap, for example), hides the
        // control.
        if (relationType != null && RELATIONTYPE_CORRELATION.equals(relationType.getString(NUMBER))) {
            this.getView().setVisible(true, new String[]{PARAMJSON});
        } else {
            this.getView().setVisible(false, new String[]{PARAMJSON});
        }
    }

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		Object key = evt.getSource();
        if (key instanceof Save) {
			String number = (String) this.getModel().getValue(NUMBER);
			Object name = this.getModel().getValue("name");
			Object srcbill = this.getModel().getValue("srcbill");
			Object targetbill = this.getModel().getValue("targetbill");
			Object relationtypeid = this.getModel().getValue("relationtypeid");
			// Messages are appended instead of returning at the first failure, so one tip lists
			// every problem found.
			StringBuilder validMsg = new StringBuilder();
			
			if (number == null || !this.matchPattern(PROCESS_NUMBER_REGULAR, number)) {
				validMsg.append(ResManager.loadKDString("“编码”请使用字母、数字、下划线或点的组合方式，且必须以字母开头。", "BpmBillRelationTypeListPlugin_8", "bos-wf-formplugin", new Object[0]));
			}
			
			if (name == null) {
				validMsg.append(ResManager.loadKDString("“名称”不能为空。", "BpmBillRelationTypeListPlugin_18", "bos-wf-formplugin", new Object[0]));
			} else if (name instanceof OrmLocaleValue) {
				OrmLocaleValue localName = (OrmLocaleValue) name;
				if (StringUtils.isEmpty(localName.getLocaleValue())) {
					validMsg.append(ResManager.loadKDString("“名称”不能为空。", "BpmBillRelationTypeListPlugin_18", "bos-wf-formplugin", new Object[0]));
				}
			}
			
			if (srcbill == null) {
				validMsg.append(ResManager.loadKDString("“源单”不能为空。", "BpmBillRelationTypeListPlugin_19", "bos-wf-formplugin", new Object[0]));
			}
			
			if (targetbill == null) {
				validMsg.append(ResManager.loadKDString("“目标单”不能为空。", "BpmBillRelationTypeListPlugin_22", "bos-wf-formplugin", new Object[0]));
			}
			
			if (relationtypeid == null) {
				validMsg.append(ResManager.loadKDString("“关系类型”不能为空。", "BpmBillRelationTypeListPlugin_23", "bos-wf-formplugin", new Object[0]));
			}
			
			if (validMsg.length() > 0) {
				this.getView().showTipNotification(validMsg.toString());
				// Cancelling stops the save; when no message was added, the save goes ahead
				// unchanged.
				evt.setCancel(Boolean.TRUE);
			}
		}
	}
	
	public boolean matchPattern(String patternStr, String value) {
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(value);
		// find is used, but because the pattern is anchored with ^ and $ it acts as a whole-value
		// match for ordinary input.
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}
    
}
