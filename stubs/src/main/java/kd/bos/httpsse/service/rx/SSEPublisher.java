// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.httpsse.service.rx;

public interface SSEPublisher<T> {
    default <R>R builder() {
        return null;
    }
    default <R>R getContent() {
        return null;
    }
    default <R>R getContentParts() {
        return null;
    }
    default kd.bos.cache.TempFileCache getTempFileCache() {
        return null;
    }
    default <R>R length() {
        return null;
    }
    default void pub(String data, kd.bos.httpsse.service.rx.SSESubscriber<? super String> subscriber) {
        
    }
}
