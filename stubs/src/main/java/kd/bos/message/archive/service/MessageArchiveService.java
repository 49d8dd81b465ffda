// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.archive.service;

public class MessageArchiveService {
    public static MessageArchiveService create() {
        return new MessageArchiveService();
    }
    public kd.bos.message.archive.service.ArchiveApiService getArchiveApiService() {
        return new ArchiveApiService();
    }
}
