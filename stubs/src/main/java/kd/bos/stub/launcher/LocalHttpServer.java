// Stand-in support: the lifecycle the local stand-in servers (LLM, Yunzhijia) share: a small HTTP server on 127.0.0.1.
package kd.bos.stub.launcher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** A local HTTP server answering every path with {@link #handle}. */
public abstract class LocalHttpServer {

    private HttpServer server;
    /** The request threads; they end with the server, so a stopped server keeps no JVM alive. */
    private ExecutorService executor;

    /** Starts on the loopback address at the port (0: any free port); gives the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected abstract void handle(HttpExchange ex) throws IOException;
}
