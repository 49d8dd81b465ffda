/*
 * Puts a model id and a page id into the workflow cache as the AI modelling would, then opens the
 * container page. The page must show the designer for model 2002 with model_type WorkflowModel.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

/** The designer container page opens the designer of the model the AI modelling left in the cache. */
class DesignerIDEParentConsoleTest {

    @Test
    void opensTheDesignerOfTheCachedModel() throws Exception {
        WfCacheHelper.putAIModelId(2002L);
        WfCacheHelper.putAIModelPageId("aipage-7");
        List<String> lines = ConsoleRun.run("open wf_designer_parent_page");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm ide_workflowdesigner") && l.contains("\"id\":\"2002\"")
            && l.contains("\"model_type\":\"WorkflowModel\"")), lines.toString());
    }
}
