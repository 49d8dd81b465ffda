// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface ICloseCallBack {
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent closedCallBackEvent) {
        
    }
}
