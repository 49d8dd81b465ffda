// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.archive.service;

public class MessageArchiveService {
    public static <R>R create() {
        return null;
    }
}
