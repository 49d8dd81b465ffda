/*
 * Backs a confirmation dialog for updating workflow data admin data. OK runs WfAdminDataUpdater's
 * update and closes the dialog. Close returns isNeedUpdate "0" to the parent form before closing.
 * When the form's data is created, the picture is chosen by the request language.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.runtime.update.WfAdminDataUpdater;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;

/**
 * 流程数据管理更新插件
 */
public class WfAdminUpdatePlugin extends AbstractWorkflowPlugin {

  private static final String BTNOK = "btnok";
  private static final String BTN_CLOSE = "btnclose";
  private static final String IMAGE_ADMIN_UPDATE = "image_admin_update";

  @Override
  public void registerListener(EventObject e) {
    // Both buttons must be registered here for click to receive their events.
    addClickListeners(new String[] {BTNOK, BTN_CLOSE});
  }

  @Override
  public void click(EventObject evt) {
    Control ctrl = (Control) evt.getSource();
    if (BTNOK.equals(ctrl.getKey())) {
      WfAdminDataUpdater.get().update();
      getView().close();
    } else if (BTN_CLOSE.equals(ctrl.getKey())) {
      // 用户未确认更新并点击了关闭按钮
      Map<String, Object> returnData = new HashMap<>();
      // Tells the parent that the user declined; the OK path returns no data.
      returnData.put("isNeedUpdate", "0");

      this.getView().returnDataToParent(returnData);

      getView().close();
    }
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    // 此事件中设置表单control数据
    Image imageap = (Image) getView().getControl(IMAGE_ADMIN_UPDATE);
    if (imageap != null) {
      // zh_CN and zh_TW get the default picture; every other language gets the EN variant.
      if ("zh_CN".equals(RequestContext.get().getLang().toString())
              || "zh_TW".equals(RequestContext.get().getLang().toString())) {
        imageap.setUrl(PictureResourceEnum.WF_ADMIN_UPDATE_PC.getValue());
      } else {
        imageap.setUrl(PictureResourceEnum.WF_ADMIN_UPDATE_EN_PC.getValue());
      }
    }
  }
}
