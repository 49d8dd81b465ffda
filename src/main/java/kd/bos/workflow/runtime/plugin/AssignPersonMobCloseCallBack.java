/*
 * Close callback for the mobile assign-person popup. When the closed popup's action id matches, it
 * refreshes the view held by the event and then closes that view.
 */
package kd.bos.workflow.runtime.plugin;

import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

/**
 * 指定参与人选择移动端弹出页面关闭的回调函数
 */
public class AssignPersonMobCloseCallBack implements ICloseCallBack {
	
	private static final String ACTIONID = "assignPersonMobile";
	private static final String OPERATE_REFRESH = "refresh";
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Action ids are compared case-insensitively, and all other callbacks are ignored.
        if (ACTIONID.equalsIgnoreCase(closedCallBackEvent.getActionId())) {
            doCloseCallBack(closedCallBackEvent);
        }
     }
	
	private void doCloseCallBack(ClosedCallBackEvent closedCallBackEvent) {
		IFormView view = closedCallBackEvent.getView();
    	view.invokeOperation(OPERATE_REFRESH);
        view.close();
	}

}
