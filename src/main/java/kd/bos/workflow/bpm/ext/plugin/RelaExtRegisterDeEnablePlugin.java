/*
 * Sets the enable flag on every record of the operation before its transaction runs. The flag
 * becomes false when the operation key is disable, compared case-insensitively, and true for any
 * other key. onPreparePropertys loads the flag so it can be set.
 */
package kd.bos.workflow.bpm.ext.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * 相关性扩展点-注册、禁用-操作事件插件
 */
public class RelaExtRegisterDeEnablePlugin extends AbstractOperationServicePlugIn {
    private static final String FIELD_ENABLE = "enable";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        //加载启用状态字段
        e.getFieldKeys().add(FIELD_ENABLE);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        //判定是否为禁用
        boolean isDisable = "disable".equalsIgnoreCase(e.getOperationKey());
        // Any key other than disable, register included, results in true.
        Boolean value = isDisable ? Boolean.FALSE : Boolean.TRUE;
        //更改注册状态
        for (DynamicObject dataEntity : e.getDataEntities()) {
            dataEntity.set(FIELD_ENABLE, value);
        }
    }
}
