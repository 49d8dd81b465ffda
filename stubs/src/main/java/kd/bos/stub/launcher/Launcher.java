// Stand-in for the host platform: the launcher that does the host's part (settings, store, HTTP, form console).
package kd.bos.stub.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import kd.bos.stub.llm.LLMStandInServer;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * Starts the stand-in host: reads the settings (launcher.properties, overridden by -D system
 * properties), loads the in-memory store from the data folder, starts the LLM stand-in, serves the
 * OpenAPI controllers and custom API servlets on 127.0.0.1, then reads console commands on standard
 * input until quit or the end of the input.
 */
public final class Launcher {
    /** The property the LLM clients read for the local LLM's base URL (LLMConfig). */
    static final String LLM_CLIENT_BASE_URL = "aimodeling.llm.localBaseUrl";
    private ApiServer apiServer;
    private LLMStandInServer llm;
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
     * Starts the LLM stand-in on 127.0.0.1 (launcher.llmPort, 0 = any free port) and points the LLM
     * clients at it: Settings.LLM_BASE_URL and the property LLMConfig reads (without it the clients keep
     * the defaults configured in LLMConfig).
     */
    void startLlmStandIn() throws java.io.IOException {
        llm = new LLMStandInServer();
        llm.start(Settings.getInt(Settings.LLM_PORT, 0));
        Settings.set(Settings.LLM_BASE_URL, llm.baseUrl());
        Settings.set(LLM_CLIENT_BASE_URL, llm.baseUrl());
        ViewOut.action(null, "llm", llm.baseUrl());
    }

    public void stop() throws Exception {
        if (llm != null) {
            llm.stop();
            Settings.set(Settings.LLM_BASE_URL, null);
            Settings.set(LLM_CLIENT_BASE_URL, null);
        }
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
