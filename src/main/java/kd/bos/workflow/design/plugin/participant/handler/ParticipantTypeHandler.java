/*
 * Shows the participant-type selection form "wf_part_type_new" inside the host form and labels the
 * host "participant type". showNewPage reads "context" and "part" from the host's show parameter
 * and builds the child parameter through the overridden showSelectedParticipantTypeForm. It then
 * opens the form, switches the "tabap" tab and records the page id and current panel in the host's
 * page cache before refreshing the wizard buttons.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;

public class ParticipantTypeHandler extends AbstractParticipantHandler {

	private static final String PARTICIPANTTYPE = "bill";
	//选择参与人类型页面的标识符
    private static final String FORMID = "wf_part_type_new";

    /**
     * Same value as FORMID; it is used as the tab page key, the page id suffix and the value
     * stored under "currentPanel".
     */
    private static final String TAB = "wf_part_type_new";

    private static final String TARGET_FLEX = "wf_part_type_new_flex";

    public ParticipantTypeHandler(AbstractFormPlugin formPlugin) {
        super(formPlugin);
    }

    @Override
    public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
        // 本Handler不需要保存当前的参与人类型。
        return false;
    }

    @Override
    protected String getTabPageKey() {
        return TAB;
    }

    @Override
    public String getFormId() {
        return FORMID;
    }

    @Override
    public String getParticipantType() {
        // No type is chosen on this page, so an empty string is returned; the step classes also
        // pass an empty type when they refresh buttons for this panel.
        return "";
    }

    @Override
    protected String getTargetKey() {
        return TARGET_FLEX;
    }

    @Override
    protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter, Map<String, Object> context, Map<String, Object> part) {
        FormShowParameter parameter = super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
        formPlugin.getView().getFormShowParameter()
        			.setCaption(ResManager.loadKDString("参与人-类型", "PartAssistPlugin_29", "bos-wf-formplugin", new Object[0]));
        formPlugin.getView().setFormTitle(ResManager.getLocaleString("参与人-类型", "PartAssistPlugin_29", "bos-wf-formplugin"));
        // The page id becomes hostPageId + "_wf_part_type_new" (host "abc" gives
        // "abc_wf_part_type_new"). StepOperation.getChildView builds the same id when the cache
        // has none, so the page is found either way.
        parameter.setPageId(formPlugin.getView().getPageId() + "_" + TAB);
        return parameter;
    }

    @Override
	public void showModifyPage(String formId, String type, String selectedType) {
    	super.showModifyPage(formId, type, selectedType);
	}

    /**
    * 显示新建参与人页面
    *
    */
    public void showNewPage()
    {
      FormShowParameter selfFormShowParameter = formPlugin.getView().getFormShowParameter();

      Map context = (Map)selfFormShowParameter.getCustomParam("context");
      Map part = (Map)selfFormShowParameter.getCustomParam("part");

      FormShowParameter parameter = showSelectedParticipantTypeForm(selfFormShowParameter, context, part);

      parameter.setCustomParam("openType", formPlugin.getView().getFormShowParameter().getCustomParam("openType"));

      parameter.setHasRight(true);

      parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);

      this.formPlugin.getView().showForm(parameter);

      Tab tab = (Tab)this.formPlugin.getControl("tabap");
      if (tab != null) {
        tab.activeTab(getTabPageKey());
      }

      // The step classes' doPreStep methods check this key and rebuild the type page only when it
      // is absent.
      this.formPlugin.getPageCache().put("wf_part_type_new", parameter.getPageId());

      this.formPlugin.getPageCache().put("currentPanel", TAB);

      ParticipantUtil.refreshButtons(TAB, null, null, this.formPlugin);
    }
}
