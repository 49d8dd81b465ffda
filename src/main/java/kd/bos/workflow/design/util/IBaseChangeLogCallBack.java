/*
 * Single-method callback; implementers hand back their model rows as a fastjson JSONArray.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSONArray;

/**
 * Gives the rows of a base data page for its change log.
 */
public interface IBaseChangeLogCallBack {

    JSONArray getModelArray();
}
