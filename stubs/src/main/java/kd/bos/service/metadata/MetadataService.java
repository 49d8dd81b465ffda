// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.service.metadata;

public class MetadataService {
    public <R>R loadClientFormMeta(String p0) {
        return null;
    }
}
