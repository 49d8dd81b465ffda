/*
 * Opens the reminder from the running-process list and inspects the last form the console's
 * current view showed, checking its form id and caption.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;

/** "My running processes": the remind dialog carries the configured name of a reminder in its caption. */
class ReminderNameConsoleTest {

    @Test
    void remindDialogIsCaptionedWithTheReminderName() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_execution_tc\nselect 100000900001\nitem reminders\nquit\n")));
            // The reminder dialog is expected to be the last form shown, since "item reminders" is
            // the final command before quit.
            List<FormShowParameter> shown = launcher.getConsole().current().getShownForms();
            FormShowParameter reminder = shown.get(shown.size() - 1);
            assertEquals("wf_taskreminder", reminder.getFormId());
            // String.valueOf turns the caption object into text so it can be compared with the
            // configured name.
            assertEquals("消息催办", String.valueOf(reminder.getCaption()));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
