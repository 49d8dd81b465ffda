/*
 * Runs one long script through ConsoleRun.runIn against this test's named data. The script opens
 * process 22's advanced settings and loads scheme 42, then switches to the AuditTask node's
 * node-control tab and ticks both signature boxes. It then shares the settings to process 21 and
 * confirms. After closing back to the list, it reopens 21's advanced page with scheme 41. Only the
 * output after the last showForm of the advanced page is searched, so values written during 22's
 * pass cannot satisfy the final check.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/**
 * The signature set on process 22's approval node, shared from its advanced page to process 21 as a job: 21's advanced page
 * shows it on the same node.
 */
class WorkflowShareProceessConfigJobConsoleTest {

    @Test
    void theSharedPropertiesShowOnThePickedProcessesAdvancedPage() throws Exception {
        // "confirm whethertosave Yes" answers the save prompt raised by shareconfigto, and the two
        // "close" commands leave the share dialog and then 22's advanced page before 21 is
        // selected.
        List<String> lines = ConsoleRun.runIn("WorkflowShareProceessConfigJobConsoleTest", "open wf_processinfo",
            "select 22", "item btnadvset", "shown", "row entryentity 0",
            "invoke workflowdesigner loadData wf_advancedprop_setting {\"config_scheme_id\":\"42\"}",
            "invoke workflowdesigner change wf_advancedprop_setting AuditTask audit {}", "in wf_audittask_propconf tab tabap tab_nodecontrol",
            "in wf_audittask_nodecontrol set allowsignature true", "in wf_audittask_nodecontrol set forcesignature true",
            "click shareconfigto", "confirm whethertosave Yes", "shown", "set share true 2", "select 21", "click btnconfirm",
            "confirm confirmCallBack Yes", "close", "close", "select 21", "item btnadvset", "shown", "row entryentity 0",
            "invoke workflowdesigner loadData wf_advancedprop_setting {\"config_scheme_id\":\"41\"}",
            "invoke workflowdesigner change wf_advancedprop_setting AuditTask audit {}", "in wf_audittask_propconf tab tabap tab_nodecontrol");
        assertTrue(has(lines, "showSuccessNotification 设置成功。"), lines.toString());
        // reduce((a, b) -> b) keeps the last matching line, and lastIndexOf gives its position;
        // with matches at 5 and 40, reopen is 40. If no line matches, get() throws
        // NoSuchElementException.
        int reopen = lines.lastIndexOf(lines.stream().filter(l -> l.contains("showForm wf_advancedprop_setting")).reduce((a, b) -> b).get());
        String reopened = ConsoleRun.text(lines.subList(reopen, lines.size()));
        assertTrue(reopened.contains("setValue allowsignature true") && reopened.contains("setValue forcesignature true"), reopened);
    }
}
