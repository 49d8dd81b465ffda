/*
 * Per-thread map of flags for workflow jobs; each thread gets its own map, created on first
 * access.
 */
package kd.bos.workflow.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程内传递给工作流作业的标记
 */
public class WfJobThreadTruck {

	private static final ThreadLocal<Map<String, Object>> TRUCK = ThreadLocal.withInitial(HashMap::new);

	private WfJobThreadTruck() {
	}

	public static void put(String key, Boolean value) {
		TRUCK.get().put(key, value);
	}

	/**
	 * When the last key is removed, the thread's map is dropped too, so a reused thread does not
	 * keep an empty map.
	 */
	public static void remove(String key) {
		Map<String, Object> values = TRUCK.get();
		values.remove(key);
		if (values.isEmpty()) {
			TRUCK.remove();
		}
	}
}
