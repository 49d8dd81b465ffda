/*
 * Holds a shared string key used by the AI-modeling code.
 */
package kd.bos.workflow.aimodeling.action.util;

public class AiModelingConstants {

    public static final String MODEL_JSON_LAST = "model_json_last";
}
