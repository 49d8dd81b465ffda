package kd.bos.workflow.design.plugin.operation;

import java.util.Map;

/**
 * An expiry-operation config page; its caller reads the configured operation through returnData.
 */
public interface IWfOperationPlugin {

	/**
	 * @return name, operationNumber and config of the operation, or null when the input is invalid.
	 */
	Map<String, Object> returnData();
}
