/*
 * Starts the launcher as a separate JVM on the same class path and feeds it commands on standard
 * input. It then checks that the program ends soon after quit, even though an AI creator event was
 * fired first. Output goes to a temp file so it can be read once the process is done.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The program started on its own ends at quit even after an LLM call (the stand-in servers' request threads end with them). */
class QuitAfterLlmCallTest {

    @Test
    void quitEndsTheProgramAtOnce() throws Exception {
        String event = "{\"eventName\":\"startCreate\",\"eventData\":{\"description\":\"An expense approval\"}}";
        File out = File.createTempFile("quit", ".txt");
        out.deleteOnExit();
        // Uses the running JVM's java binary and class path, so the child sees the same classes as
        // the test.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dlauncher.httpPort=0",
            "-cp", System.getProperty("java.class.path"), "kd.bos.stub.launcher.Launcher")
            .redirectErrorStream(true).redirectOutput(out).start();
        program.getOutputStream().write(("open wf_aicreator\ncustom aicreator fireCustomEvent " + JSON.toJSONString(List.of(event))
            + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        // Closing standard input after quit means the program also reaches end of input.
        program.getOutputStream().close();
        // An idle request thread would keep the program alive for a minute after quit.
        boolean ended = program.waitFor(40, TimeUnit.SECONDS);
        // Called either way, so a hung child never outlives the test.
        program.destroyForcibly();
        String printed = Files.readString(out.toPath());
        // setData shows the event was handled before quit, so the quit really follows the call.
        assertTrue(printed.contains("setData aicreator"), printed);
        assertTrue(ended, "still running after quit");
    }
}
