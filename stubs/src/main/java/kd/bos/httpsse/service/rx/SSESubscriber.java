// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.httpsse.service.rx;

public class SSESubscriber<T> {
    public void onComplete() {
        
    }
    public void onNext(String data) {
        
    }
}
