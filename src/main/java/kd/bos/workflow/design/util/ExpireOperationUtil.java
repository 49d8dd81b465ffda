/*
 * Turns a stored expiry operation, given as JSON text or as another object, into an
 * ExpireOperation through fastjson. A null value, or a parse that yields null, gives null.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.bpmn.model.ExpireOperation;

/**
 * Reads the expiry operation stored on a node's time control.
 */
public class ExpireOperationUtil {

    private ExpireOperationUtil() {
    }

    /**
     * value is the stored operation (JSON text or map); null when there is none.
     */
    public static ExpireOperation getExpireOperation(Object value, String stencilType, String controlType) {
        if (value == null) {
            return null;
        }
        // Text is parsed directly; any other object is first converted with JSON.toJSON and then
        // cast.
        JSONObject json = value instanceof String ? JSON.parseObject((String) value)
                : (JSONObject) JSON.toJSON(value);
        return json == null ? null : json.toJavaObject(ExpireOperation.class);
    }
}
