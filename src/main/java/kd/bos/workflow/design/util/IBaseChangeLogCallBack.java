package kd.bos.workflow.design.util;

public class IBaseChangeLogCallBack {
    public com.alibaba.fastjson.JSONArray getModelArray() {
        return null;
    }
}
