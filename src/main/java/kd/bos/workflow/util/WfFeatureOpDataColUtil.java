/*
 * Records a feature's use as one info log line with its number and name. Any exception raised
 * while logging is caught and logged at debug level, so reporting does not pass exceptions to
 * callers.
 */
package kd.bos.workflow.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 特性使用数据采集
 */
public class WfFeatureOpDataColUtil {

	private static Log log = LogFactory.getLog(WfFeatureOpDataColUtil.class);

	private WfFeatureOpDataColUtil() {
	}

	/**
	 * 上报特性使用场景，上报失败不影响业务
	 */
	public static void reportSence(String number, String name) {
		try {
			log.info(String.format("wf feature used: [%s] %s", number, name));
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
	}
}
