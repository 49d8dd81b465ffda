// Stand-in for the host platform: the launcher that does the host's part (settings, store, HTTP, form console).
package kd.bos.stub.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * Starts the stand-in host: reads the settings (launcher.properties, overridden by -D system
 * properties), loads the in-memory store from the data folder, starts the LLM stand-in, serves the
 * OpenAPI controllers and custom API servlets on 127.0.0.1, then reads console commands on standard
 * input until quit or the end of the input.
 */
public final class Launcher {
    private ApiServer apiServer;
    private int httpPort;
    private final FormConsole console = new FormConsole();

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } finally {
            launcher.stop();
        }
    }

    /** Everything but the console loop. */
    public void start() throws Exception {
        int rows = MemoryStore.load(Paths.get(Settings.get(Settings.DATA_FOLDER, "data")));
        ViewOut.action(null, "store", "rows=" + rows);
        startLlmStandIn();
        String host = Settings.get(Settings.HTTP_HOST, "127.0.0.1");
        apiServer = new ApiServer(host, Settings.getInt(Settings.HTTP_PORT, 8089));
        httpPort = apiServer.start(Settings.get(Settings.SCAN_PACKAGE, "kd.bos.workflow"));
        Settings.set(Settings.HTTP_PORT, String.valueOf(httpPort));
        for (String route : apiServer.routes()) {
            ViewOut.action(null, "route", route);
        }
        ViewOut.action(null, "ready", "http://" + host + ":" + httpPort);
    }

    /**
     * The place where the LLM stand-in starts (its server is another job). When it runs, it sets
     * Settings.LLM_BASE_URL to its address so the LLM clients are pointed at it; without that setting
     * the clients keep the defaults configured in LLMConfig.
     */
    void startLlmStandIn() {
        // The LLM stand-in server is not written yet.
    }

    public void stop() throws Exception {
        if (apiServer != null) {
            apiServer.stop();
        }
    }

    public int getHttpPort() {
        return httpPort;
    }

    public FormConsole getConsole() {
        return console;
    }
}
