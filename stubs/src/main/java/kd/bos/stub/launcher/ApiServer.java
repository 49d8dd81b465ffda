// Stand-in for the host platform: serves the OpenAPI controllers and custom API servlets over HTTP with embedded Jetty.
package kd.bos.stub.launcher;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.spi.ICustomApiServlet;

/**
 * Embedded Jetty on 127.0.0.1. Each @ApiController method with @ApiPostMapping or @ApiMapping is served
 * at /kapi/v2/{controller value}{class mapping}{method mapping}: the JSON body is bound to the method's
 * parameters (one Map or JSON-object parameter gets the whole body, else each parameter by its name) and
 * the returned CustomApiResult is written as JSON. Each ICustomApiServlet (an HttpServlet) is served at
 * /kapi/servlet/{simple class name}, its output streamed as text/event-stream. A request makes the plugins of
 * each page it reaches through SessionManager.getView anew from the page cache, as the platform does.
 */
public final class ApiServer {
    private static final Logger LOG = LoggerFactory.getLogger(ApiServer.class);

    private final Server server;
    private final List<String> routes = new ArrayList<>();

    public ApiServer(String host, int port) {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(host);
        connector.setPort(port);
        server.addConnector(connector);
    }

    public List<String> routes() {
        return routes;
    }

    /** Scans the package and serves what it finds; returns the bound port. */
    public int start(String scanPackage) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        for (String name : ClassScanner.classNames(scanPackage)) {
            Class<?> type = ClassScanner.load(name);
            if (type == null || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                continue;
            }
            ApiController controller = annotation(type, ApiController.class);
            if (controller != null) {
                addController(context, type, controller);
            } else if (ICustomApiServlet.class.isAssignableFrom(type)) {
                String path = "/kapi/servlet/" + type.getSimpleName();
                ServletHolder holder = new ServletHolder(new CustomServlet(type.getDeclaredConstructor().newInstance()));
                context.addServlet(holder, path);
                routes.add("SERVLET " + path + " -> " + type.getName());
            }
        }
        server.setHandler(context);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    private static <A extends java.lang.annotation.Annotation> A annotation(Class<?> type, Class<A> a) {
        try {
            return type.getAnnotation(a);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    private void addController(ServletContextHandler context, Class<?> type, ApiController controller) throws Exception {
        ApiMapping classMapping = type.getAnnotation(ApiMapping.class);
        String base = "/kapi/v2/" + controller.value() + (classMapping == null ? "" : classMapping.value());
        Object instance = type.getDeclaredConstructor().newInstance();
        for (Method m : type.getMethods()) {
            ApiPostMapping post = m.getAnnotation(ApiPostMapping.class);
            ApiMapping any = m.getAnnotation(ApiMapping.class);
            String sub = post != null ? post.value() : any != null ? any.value() : null;
            if (sub == null) {
                continue;
            }
            String path = (base + "/" + sub).replaceAll("/+", "/");
            context.addServlet(new ServletHolder(new ControllerServlet(instance, m)), path);
            routes.add((post != null ? "POST " : "ANY ") + path + " -> " + type.getName() + "." + m.getName());
        }
    }

    /** One controller method behind one path. */
    static final class ControllerServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;
        private final transient Object controller;
        private final transient Method method;

        ControllerServlet(Object controller, Method method) {
            this.controller = controller;
            this.method = method;
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
            for (Map.Entry<String, String[]> p : req.getParameterMap().entrySet()) {
                json.putIfAbsent(p.getKey(), p.getValue()[0]);
            }
            Object result;
            int status = 200;
            kd.bos.mvc.SessionManager.setHttpRequest(true);
            try {
                result = method.invoke(controller, bind(method, json));
            } catch (java.lang.reflect.InvocationTargetException e) {
                LOG.error("controller {} failed", method, e.getTargetException());
                status = 500;
                result = Map.of("status", false, "errorCode", "500", "message", String.valueOf(e.getTargetException()));
            } catch (ReflectiveOperationException | RuntimeException e) {
                status = 400;
                result = Map.of("status", false, "errorCode", "400", "message", String.valueOf(e));
            } finally {
                kd.bos.mvc.SessionManager.setHttpRequest(false);
            }
            resp.setStatus(status);
            resp.setContentType("application/json;charset=UTF-8");
            resp.getOutputStream().write(JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
        }

        static Object[] bind(Method m, JSONObject json) {
            Parameter[] ps = m.getParameters();
            Object[] args = new Object[ps.length];
            if (ps.length == 1 && (Map.class.isAssignableFrom(ps[0].getType()) && !json.containsKey(ps[0].getName()))) {
                args[0] = json;
                return args;
            }
            for (int i = 0; i < ps.length; i++) {
                Object v = json.get(ps[i].getName());
                if (v == null && ps.length == 1) {
                    args[0] = json.toJavaObject(ps[0].getParameterizedType());
                    continue;
                }
                args[i] = v == null ? null : JSON.parseObject(JSON.toJSONString(v), ps[i].getParameterizedType());
            }
            return args;
        }
    }

    /** One ICustomApiServlet: the host calls its doAction(request, response), which streams the answer. */
    static final class CustomServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;
        private final transient Object target;
        private final transient Method doAction;

        CustomServlet(Object target) {
            this.target = target;
            this.doAction = Reflect.find(target.getClass(), "doAction", 2);
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            if (resp.getContentType() == null) {
                resp.setContentType("text/event-stream;charset=UTF-8");
            }
            kd.bos.mvc.SessionManager.setHttpRequest(true);
            try {
                Reflect.invoke(doAction, target, req, resp);
            } finally {
                kd.bos.mvc.SessionManager.setHttpRequest(false);
            }
            resp.flushBuffer();
        }
    }
}
