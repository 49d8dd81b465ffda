/*
 * Plain mutable bean describing a plugin script by id, name, class name, app id, cloud id and
 * type; every field starts null, and nothing here checks or links the values, so callers fill and
 * read them as they need.
 */
package kd.bos.workflow.design.plugin;

/**
 * 插件脚本信息
 */
public class ScriptInfo {

	private String id;

	private String name;

	private String classname;

	private String appId;

	private String cloudId;

	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
