/*
 * Calls the hide-menu service for two app ids, first in Chinese and then in English. The caller's
 * language lives in the shared request context, so finally restores it.
 */
package kd.bos.workflow.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

/** The portal asks which menus of its apps to hide; the answer depends on the job scheduler and the language. */
class WorkFLowPortalHideMenuServiceTest {

    @Test
    void hidesSchedulerAndMultiLanguageMenus() {
        WorkFLowPortalHideMenuService service = new WorkFLowPortalHideMenuService();
        Map<String, Set<String>> apps = new HashMap<>();
        // The set passed with the app id is empty, and hidden ids are still returned for it.
        apps.put("a479ec06000000ac", Collections.emptySet());
        Lang before = RequestContext.get().getLang();
        try {
            RequestContext.get().setLang(Lang.zh_CN);
            Map<String, Set<String>> hidden = service.getHideMenuIdsByBizAppIds(1L, apps);
            assertEquals(Set.of("2448754734923547648", "2431330816898393088"), hidden.get("a479ec06000000ac"));
            // Under zh_CN the second app gets no entry at all, so the map is empty.
            assertTrue(service.getHideMenuIdsByBizAppIds(1L, Map.of("194JD185SVFC", Set.of())).isEmpty());

            RequestContext.get().setLang(Lang.en_US);
            // Under en_US more menus are hidden: 11 for the first app and 4 for the second.
            assertEquals(11, service.getHideMenuIdsByBizAppIds(1L, apps).get("a479ec06000000ac").size());
            assertEquals(4, service.getHideMenuIdsByBizAppIds(1L, Map.of("194JD185SVFC", Set.of())).get("194JD185SVFC").size());
        } finally {
            RequestContext.get().setLang(before);
        }
    }
}
