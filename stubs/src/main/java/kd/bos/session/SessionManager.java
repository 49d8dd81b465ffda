// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.session;

public class SessionManager {
    /**
     * Gives null here, while the platform returns the session's CSRF token.
     */
    public static String getCSRFTokenValue(String sessionId) {
        return null;
    }
}
