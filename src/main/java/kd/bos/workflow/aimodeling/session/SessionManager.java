/*
 * Stores SessionContext objects in the workflow cache as fastjson strings keyed by session id. The
 * create methods store a new context at once. getOrCreate and getSession parse a fresh copy from
 * the cached string on every call, so changes to a returned context persist only after saveSession
 * serializes it again.
 */
package kd.bos.workflow.aimodeling.session;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    public SessionManager() {
    }

    /**
     * The cache key is the UUID the new context generated for itself.
     */
    public SessionContext createSession() {
        SessionContext context = new SessionContext();
        String sessionId = context.getSessionId();
        WfCacheHelper.putSession(sessionId, JSON.toJSONString(context));
        log.info("Created new session: {}", sessionId);
        return context;
    }

    public SessionContext createSession(String sessionId) {
        SessionContext context = new SessionContext(sessionId);
        WfCacheHelper.putSession(sessionId, JSON.toJSONString(context));
        log.info("Created new session with id: {}", sessionId);
        return context;
    }

    /**
     * A null or empty id creates a session under a new random id, so callers must read the id from
     * the result. A cache miss or an empty cached string creates and stores a session under the
     * given id. Example: getOrCreate("") returns a UUID-keyed context.
     */
    public SessionContext getOrCreate(String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            return createSession();
        }
        String sessionStr = WfCacheHelper.getSession(sessionId);
        if (sessionStr != null && !sessionStr.isEmpty()) {
            SessionContext context = JSON.parseObject(sessionStr, SessionContext.class);
            return context;
        }
        return createSession(sessionId);
    }

    /**
     * A null context is ignored; otherwise the entry under its id is overwritten.
     */
    public void saveSession(SessionContext context) {
        if (context != null) {
            WfCacheHelper.putSession(context.getSessionId(), JSON.toJSONString(context));
        }
    }

    /**
     * Unlike getOrCreate, a miss returns null and creates nothing.
     */
    public SessionContext getSession(String sessionId) {
        String sessionStr = WfCacheHelper.getSession(sessionId);
        if (sessionStr != null && !sessionStr.isEmpty()) {
            return JSON.parseObject(sessionStr, SessionContext.class);
        }
        return null;
    }

    public void removeSession(String sessionId) {
        WfCacheHelper.removeSession(sessionId);
    }

    public void cleanExpiredSessions(int expireMinutes) {
    }

    public int getActiveSessionCount() {
        return 0;
    }
}
