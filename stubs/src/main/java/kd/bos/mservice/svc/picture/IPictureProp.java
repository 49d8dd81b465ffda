// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mservice.svc.picture;

public class IPictureProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
    public <R>R getDefaultImgKey() {
        return null;
    }
}
