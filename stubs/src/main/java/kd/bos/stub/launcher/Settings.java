// Stand-in for the host platform: the launcher's settings (system properties over launcher.properties).
package kd.bos.stub.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings of the stand-in host. A system property wins over the same key in the resource
 * launcher.properties. Keys of the launcher itself start with "launcher."; every other key is a
 * configuration-center value (read by WfConfigurationUtil.getConfigCenterVal).
 */
public final class Settings {
    public static final String DATA_FOLDER = "launcher.dataFolder";
    public static final String HTTP_PORT = "launcher.httpPort";
    public static final String HTTP_HOST = "launcher.httpHost";
    public static final String SCAN_PACKAGE = "launcher.scanPackage";
    public static final String USER_ID = "launcher.userId";
    public static final String USER_NAME = "launcher.userName";
    public static final String ORG_ID = "launcher.orgId";
    public static final String TENANT_ID = "launcher.tenantId";
    public static final String ACCOUNT_ID = "launcher.accountId";
    public static final String LANG = "launcher.lang";
    public static final String LLM_PORT = "launcher.llmPort";
    /** Port of the Yunzhijia stand-in (0 = any free port). */
    public static final String YZJ_PORT = "launcher.yzjPort";
    /** The Yunzhijia base parameter (JSON: eid, imservicekey, yzjkey); empty means none is configured. */
    public static final String YZJ_BASE_PARAMETER = "launcher.yzjBaseParameter";
    /** Base URL the LLM clients are pointed at; absent means the clients keep their configured defaults. */
    public static final String LLM_BASE_URL = "launcher.llmBaseUrl";

    private static final Properties FILE = load();

    private Settings() {
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("launcher.properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // no settings file: defaults apply
        }
        return p;
    }

    public static String get(String key) {
        String v = System.getProperty(key);
        return v != null ? v : FILE.getProperty(key);
    }

    public static String get(String key, String def) {
        String v = get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public static int getInt(String key, int def) {
        String v = get(key);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String key, long def) {
        String v = get(key);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
