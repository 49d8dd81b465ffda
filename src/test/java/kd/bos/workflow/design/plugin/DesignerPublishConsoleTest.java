/*
 * Runs publish without rights and expects the refusal tip and no form. It then grants the publish
 * item and expects the deployment confirmation with the modelPublishCallBack callback and the
 * model name. Finally it feeds that callback a success status to get the success notice.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Publishing from the designer needs the publish permission, saves, asks for the deployment and reports its result. */
class DesignerPublishConsoleTest {

    @Test
    void publishOpensTheDeploymentConfirmationAndReportsItsResult() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> refused = designer.run("click publish");
            assertTrue(refused.stream().anyMatch(l -> l.contains("showTipNotification 您没有流程的发布权限")), refused.toString());
            // No form may open before the permission check passes.
            assertTrue(refused.stream().noneMatch(l -> l.contains("showForm")), refused.toString());

            DesignerConsole.grant("/8M0INTY9FDA");
            List<String> asked = designer.run("item item_publish");
            assertTrue(asked.stream().anyMatch(l -> l.contains("showForm wf_modeldeploymentconfirm") && l.contains("modelPublishCallBack")
                && l.contains("\"name\":\"Expense\"")), asked.toString());

            List<String> published = designer.run("callback modelPublishCallBack {\"status\":\"S\"}");
            assertTrue(published.stream().anyMatch(l -> l.contains("showSuccessNotification 发布成功")), published.toString());
        }
    }
}
