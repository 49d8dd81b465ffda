/*
 * JUnit after-each hook that calls ConsoleRun.restore, so the next test starts from the table rows
 * that existed before this one.
 */
package kd.bos.workflow;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Registered for every test (META-INF/services): after a test, the rows its data folders loaded are gone again. */
public class ResetAfterEach implements AfterEachCallback {
    @Override
    public void afterEach(ExtensionContext context) {
        ConsoleRun.restore();
    }
}
