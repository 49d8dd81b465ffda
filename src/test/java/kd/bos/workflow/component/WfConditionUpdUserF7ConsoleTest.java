/*
 * Checks that a delegation-setting rule's user F7 depends on the current user's user type. The
 * same commands run twice, first in a named data folder whose current user has no user type and
 * then with the default data. The first run must only warn, and the second must open the list
 * form.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A delegation rule's user F7 is limited to the current user's user type (UserShowFormUtil); without one it only warns. */
class WfConditionUpdUserF7ConsoleTest {

    /**
     * Shared commands: open the host, switch the rule type to delegation setting, then click the
     * user F7 with compare type = and the arguments 0 and 2 that reappear in the callback id.
     */
    private static final String[] F7 = {"open wf_conditionupd_host",
        "invoke wfconditionupdap setRuleType DELEGATESETTINGRULE",
        "invoke wfconditionupdap f7Click bos_user false 0 2 [] ="};

    @Test
    void limitsTheUserListToTheCurrentUsersType() throws Exception {
        // The current user of the data folder has no user type; the program's own data/ gives one.
        MemoryStore.table("bos_user").clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("WfConditionUpdUserF7ConsoleTest", F7));
        // Without a user type the click only shows the tip, and no form is opened.
        assertTrue(text.contains("showTipNotification 无法确定您的人员类型，请及时联系管理员处理。"), text);
        assertTrue(!text.contains("showForm"), text);

        // Emptied again so user rows loaded by the first run do not decide the second run's user
        // type.
        MemoryStore.table("bos_user").clear();
        text = ConsoleRun.text(ConsoleRun.run(F7));
        // The list form gets externalUserType all and the WFCONDITION flag, and its callback id
        // joins the entity and the two F7 arguments with $.
        assertTrue(text.contains("showForm bos_listf7 {\"externalUserType\":\"all\",\"WFCONDITION\":true} callback=bos_user$0$2$"), text);
    }
}
