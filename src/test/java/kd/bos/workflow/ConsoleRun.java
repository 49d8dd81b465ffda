package kd.bos.workflow;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Runs console commands (one a line) on a started launcher and gives back the printed view actions. */
public final class ConsoleRun {
    private ConsoleRun() {
    }

    public static List<String> run(String... commands) throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", commands) + "\nquit\n")));
            return ViewOut.lines();
        } finally {
            launcher.stop();
        }
    }

    public static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    /** The actions one a line, without their page ids. */
    public static String text(List<String> lines) {
        return String.join("\n", lines).replaceAll("(?m)^\\[[^]]*\\] ", "");
    }
}
