// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.portal.service;

public interface IPortalAppMenuFacade {
    default java.util.Map<String, java.util.Set<String>> getHideMenuIdsByBizAppIds(Long userId, java.util.Map<String, java.util.Set<String>> appIdAndMenuIdMap) {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default <R>R name() {
        return null;
    }
}
