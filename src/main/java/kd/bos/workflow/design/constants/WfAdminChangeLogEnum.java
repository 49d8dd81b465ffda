/*
 * Lists the change-log entry types for workflow administrator groups and users. Each constant
 * pairs a string key with a multi-language text bridge. getChangeLogStringByKey finds the constant
 * by key, loads its localized text and, when a parameter is given, puts it into the text's %s
 * placeholder.
 */
package kd.bos.workflow.design.constants;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.engine.MultiLangEnumBridge;

public enum WfAdminChangeLogEnum {

	/** 删除分组用户*/
	DELETE_GROUP_USER("DELETE_GROUP_USER",new MultiLangEnumBridge("删除%s用户：","WfAdminChangeLogEnum_1","bos-wf-formplugin")),
	/** 禁用分组用户*/
	DISABLE_GROUP_USER("DISABLE_GROUP_USER",new MultiLangEnumBridge("禁用%s用户：","WfAdminChangeLogEnum_2","bos-wf-formplugin")),
	/** 启用分组用户*/
	ENABLE_GROUP_USER("ENABLE_GROUP_USER",new MultiLangEnumBridge("启用%s用户：","WfAdminChangeLogEnum_3","bos-wf-formplugin")),
	/** 新增分组用户*/
	INSERT_GROUP_USER("INSERT_GROUP_USER",new MultiLangEnumBridge("新增%s用户：","WfAdminChangeLogEnum_4","bos-wf-formplugin")),
	/** 删除分组*/
	DELETE_GROUP("DELETE_GROUP",new MultiLangEnumBridge("删除分组：","WfAdminChangeLogEnum_5","bos-wf-formplugin")),
	/** 新增分组*/
	ADD_GROUP("ADD_GROUP",new MultiLangEnumBridge("新增分组：","WfAdminChangeLogEnum_6","bos-wf-formplugin")),
	/** 更新分组*/
	UPDATE_GROUP("UPDATE_GROUP",new MultiLangEnumBridge("修改分组：","WfAdminChangeLogEnum_7","bos-wf-formplugin")),
	/** 删除用户*/
	DELETE_USER("DELETE_USER",new MultiLangEnumBridge("删除用户：","WfAdminChangeLogEnum_8","bos-wf-formplugin")),
	/** 禁用用户*/
	DISABLE_USER("DISABLE_USER",new MultiLangEnumBridge("禁用用户：","WfAdminChangeLogEnum_9","bos-wf-formplugin")),
	/** 启用用户*/
	ENABLE_USER("ENABLE_USER",new MultiLangEnumBridge("启用用户：","WfAdminChangeLogEnum_10","bos-wf-formplugin")),
	/** 新增用户*/
	INSERT_USER("INSERT_USER",new MultiLangEnumBridge("新增用户：","WfAdminChangeLogEnum_11","bos-wf-formplugin")),
	;
	
	/**
	 * In every constant shown, the key equals the constant name, and the lookup compares against
	 * this field. setKey changes the single shared enum instance, so later lookups by the old key
	 * find nothing.
	 */
	private String key;
	private MultiLangEnumBridge multiLangEnumBridge;
	public MultiLangEnumBridge getMultiLangEnumBridge() {
		return multiLangEnumBridge;
	}

	public void setMultiLangEnumBridge(MultiLangEnumBridge multiLangEnumBridge) {
		this.multiLangEnumBridge = multiLangEnumBridge;
	}
	WfAdminChangeLogEnum(String key, MultiLangEnumBridge multiLangEnumBridge){
		this.key = key; 
		this.multiLangEnumBridge = multiLangEnumBridge;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Walks values() in declaration order and uses the first constant whose key is equal. For
	 * example, key "DELETE_GROUP_USER" with param "admin" returns that entry's loaded text with %s
	 * replaced by admin. Texts without %s come back unchanged, because String.format ignores extra
	 * arguments.
	 */
	public static String getChangeLogStringByKey(String key,String param){
		for(WfAdminChangeLogEnum wfAdminChangeLogEnum : WfAdminChangeLogEnum.values()){
			if(StringUtils.equals(wfAdminChangeLogEnum.getKey(), key)){
				// A blank param skips formatting, so any %s placeholder stays literally in the
				// returned text.
				if(StringUtils.isBlank(param)){
					return wfAdminChangeLogEnum.getMultiLangEnumBridge().loadKDString();
				}
				return String.format(wfAdminChangeLogEnum.getMultiLangEnumBridge().loadKDString(),param);
			}
		}
		// An unknown key gives an empty string, not null.
		return "";
	}
}
