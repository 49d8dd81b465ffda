// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.archive.service;

public class ArchiveApiService {
    public <R>R getDatabase(String p0) {
        return null;
    }
}
