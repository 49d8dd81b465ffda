/*
 * Test helper that starts a Launcher, feeds console commands to its FormConsole, and returns the
 * view actions ViewOut recorded. The launcher is stopped in every case. runIn and runInAs point
 * the launcher at a test data folder, first snapshotting each table that folder names into BEFORE,
 * so restore can put those rows back after the test. listShown and list share onConsole to open a
 * list form with given filters and list its rows.
 */
package kd.bos.workflow;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Runs console commands (one a line) on a started launcher and gives back the printed view actions. */
public final class ConsoleRun {
    private ConsoleRun() {
    }

    public static List<String> run(String... commands) throws Exception {
        // Port 0 lets the system choose a free port, so launchers in consecutive tests don't clash
        // over a fixed port.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // ViewOut is static and shared, so clearing it first keeps actions from earlier runs
            // out of the returned lines.
            ViewOut.clear();
            // The commands are joined one per line, and a quit line is appended so the console
            // stops after the last command.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", commands) + "\nquit\n")));
            return ViewOut.lines();
        } finally {
            launcher.stop();
        }
    }

    /** Runs the commands of each step on one launcher, a step made when the steps before it have run (e.g. naming a row they stored). */
    @SafeVarargs
    public static List<String> runSteps(java.util.function.Supplier<String>... steps) throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            for (java.util.function.Supplier<String> step : steps) {
                // Each supplier is called only after the steps before it have run, so it can build
                // its command from data they stored. All steps share one launcher, and their
                // actions collect in one list.
                launcher.getConsole().run(new BufferedReader(new StringReader(step.get() + "\n")));
            }
            return ViewOut.lines();
        } finally {
            launcher.stop();
        }
    }

    /**
     * Runs the commands on a launcher whose data folder is src/test/resources/data/&lt;folder&gt; (loaded at its
     * start, as the program loads its own), then sets the data folder back to the default.
     */
    public static List<String> runIn(String folder, String... commands) throws Exception {
        java.nio.file.Path path = java.nio.file.Paths.get("src/test/resources/data", folder);
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(path)) {
            // A file name minus .json names a table. The rows are copied into a new list, and
            // putIfAbsent keeps the first snapshot, so a second runIn in the same test does not
            // overwrite the pre-test state with rows loaded by the first.
            files.map(f -> f.getFileName().toString().replaceFirst("\\.json$", ""))
                .forEach(t -> BEFORE.putIfAbsent(t, new java.util.ArrayList<>(kd.bos.stub.store.MemoryStore.table(t))));
        }
        // Set before run so the launcher it starts loads this folder; the finally resets it to
        // null even when run throws.
        Settings.set(Settings.DATA_FOLDER, path.toString());
        try {
            return run(commands);
        } finally {
            Settings.set(Settings.DATA_FOLDER, null);
        }
    }

    /** As runIn, with user (id) as the current user; the user before is put back after. */
    public static List<String> runInAs(String user, String folder, String... commands) throws Exception {
        String before = kd.bos.context.RequestContext.get().getUserId();
        // The given user stays current for the whole run, and the previous id is restored in the
        // finally even on failure.
        kd.bos.context.RequestContext.get().setUserId(user);
        try {
            return runIn(folder, commands);
        } finally {
            kd.bos.context.RequestContext.get().setUserId(before);
        }
    }

    /** The tables a test's data folder loaded into, as they were before it. */
    private static final java.util.Map<String, List<kd.bos.dataentity.entity.DynamicObject>> BEFORE = new java.util.HashMap<>();

    /** After each test (ResetAfterEach): the tables its data folders loaded into are as they were before, so later tests don't see its rows. */
    static void restore() {
        // Each snapshotted table is emptied and refilled with its saved rows; BEFORE is then
        // cleared so the next test takes fresh snapshots.
        BEFORE.forEach((t, rows) -> {
            kd.bos.stub.store.MemoryStore.table(t).clear();
            kd.bos.stub.store.MemoryStore.table(t).addAll(rows);
        });
        BEFORE.clear();
    }

    public static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    /** The actions one a line, without their page ids. */
    public static String text(List<String> lines) {
        // The multiline regex removes a leading bracketed page id and the space after it from
        // every line, so "[p1] open x" becomes "open x".
        return String.join("\n", lines).replaceAll("(?m)^\\[[^]]*\\] ", "");
    }

    /** Runs the commands, opens the list form the current page showed last (with its list filters) and lists its rows; gives back the actions from that opening on. */
    public static List<String> listShown(String... commands) throws Exception {
        return onConsole(console -> {
            for (String c : commands) {
                console.execute(c);
            }
            List<FormShowParameter> shown = console.current().getShownForms();
            // This assumes the current page showed at least one form and that the last one is a
            // list; otherwise get or the cast throws.
            return (ListShowParameter) shown.get(shown.size() - 1);
        });
    }

    /** Opens the list form as a page whose opener passed these list filters, and lists its rows. */
    public static List<String> list(String formId, QFilter... filters) throws Exception {
        return onConsole(console -> {
            ListShowParameter p = new ListShowParameter();
            p.setBillFormId(formId);
            // The filters are wrapped in an ArrayList so the list handed over is mutable, unlike
            // the one List.of returns.
            p.setListFilterParameter(new ListFilterParameter(new java.util.ArrayList<>(List.of(filters)), null));
            return p;
        });
    }

    private interface Opener {
        ListShowParameter open(FormConsole console) throws Exception;
    }

    private static List<String> onConsole(Opener opener) throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            FormConsole console = launcher.getConsole();
            ListShowParameter p = opener.open(console);
            // Cleared after the opener has run, so the returned lines start at the list form's
            // opening and leave out the opener's own commands.
            ViewOut.clear();
            // The list form opens with the console's current page as its parent, as if that page
            // had shown it.
            console.open(FormMeta.load(p.getBillFormId()), p, console.current());
            console.execute("list");
            return ViewOut.lines();
        } finally {
            launcher.stop();
        }
    }
}
