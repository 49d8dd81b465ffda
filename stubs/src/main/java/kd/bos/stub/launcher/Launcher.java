// Stand-in for the host platform: the launcher that does the host's part (settings, store, HTTP, form console).
package kd.bos.stub.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import kd.bos.stub.llm.LLMStandInServer;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.yzj.YzjStandInServer;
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
    /** The property YunzhijiaChatUtil reads (once, when it loads) for the Yunzhijia gateway's base URL. */
    static final String YZJ_HOST_PROPERTY = "YunZhiJiaAppHost";
    /** The port the Yunzhijia stand-in took first in this JVM: later starts take it again. */
    private static int yzjPort;
    private YzjStandInServer yzj;
    private int httpPort;
    private final FormConsole console = new FormConsole();

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher();
        try {
            launcher.start();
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
        startYzjStandIn();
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
        if (yzj != null) {
            yzj.stop();
        }
        if (apiServer != null) {
            apiServer.stop();
        }
    }

    /**
     * Starts the Yunzhijia stand-in on 127.0.0.1 (launcher.yzjPort, 0 = any free port) and points the
     * gateway host property at it. As YunzhijiaChatUtil reads that property once, a later start in the
     * same JVM takes the port of the first. The Yunzhijia base parameter (launcher.yzjBaseParameter: JSON
     * with eid, imservicekey and yzjkey) is written as the base-parameter row the util reads (H2); without
     * it there is none.
     */
    void startYzjStandIn() throws java.io.IOException {
        yzj = new YzjStandInServer();
        try {
            yzjPort = yzj.start(yzjPort != 0 ? yzjPort : Settings.getInt(Settings.YZJ_PORT, 0));
        } catch (java.net.BindException e) {
            yzjPort = yzj.start(0);
        }
        Settings.set(YZJ_HOST_PROPERTY, yzj.baseUrl());
        kd.bos.db.DB.execute(kd.bos.db.DBRoute.basedata, "DELETE FROM t_bas_sysparameter WHERE fparamid = ?", new Object[] {1L});
        kd.bos.db.DB.execute(kd.bos.db.DBRoute.basedata, "DELETE FROM t_bas_sysparaconsole WHERE fid = ?", new Object[] {1L});
        String baseParameter = Settings.get(Settings.YZJ_BASE_PARAMETER, "");
        if (!baseParameter.isEmpty()) {
            kd.bos.db.DB.execute(kd.bos.db.DBRoute.basedata, "INSERT INTO t_bas_sysparaconsole (fid, fformid) VALUES (?, ?)",
                    new Object[] {1L, "bos_base_parameter"});
            kd.bos.db.DB.execute(kd.bos.db.DBRoute.basedata,
                    "INSERT INTO t_bas_sysparameter (fparamid, fviewtypeid, fsubsystem, fdata) VALUES (?, ?, ?, ?)",
                    new Object[] {1L, "15", "application/SYS/base", baseParameter});
        }
        ViewOut.action(null, "yzj", yzj.baseUrl());
    }

    /** The Yunzhijia stand-in of this launcher. */
    public YzjStandInServer getYzj() {
        return yzj;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public FormConsole getConsole() {
        return console;
    }
}
