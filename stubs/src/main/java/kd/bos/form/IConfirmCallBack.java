// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface IConfirmCallBack {
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
}
