/*
 * Exposes an HTTP endpoint that reads the whole request body as UTF-8, passes it to a publisher
 * and streams each published string back as a Server-Sent Events "data:" frame. Stream headers are
 * set first. An anonymous subscriber then writes and flushes one frame per event, sends a [DONE]
 * frame on completion and a generic JSON error frame on failure. The writer is closed in the
 * finally block as soon as pub returns, so only events delivered before then reach the client.
 */
package kd.bos.workflow.aimodeling.sse;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.httpsse.service.rx.SSEPublisher;
import kd.bos.httpsse.service.rx.SSESubscriber;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.spi.ICustomApiServlet;
import kd.bos.openapi.common.util.IOUtil;
import kd.bos.workflow.aimodeling.action.WfDesignerSSEPublisher;

public class WfDesignSSE implements ICustomApiServlet {
    private static final Log logger = LogFactory.getLog(WfDesignSSE.class);

    public String getInputParameter() {
        return null;
    }

    public String getOutputParameter() {
        return null;
    }

    public void doAction(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        // Declared outside the try so the catch and finally blocks can write to it and close it.
        PrintWriter printWriter = null;
        try (ServletInputStream inputStream = httpServletRequest.getInputStream()) {
            // Headers must be added before anything is written, because they cannot change once
            // the response is committed.
            setStreamResponse(httpServletResponse);
            String bodyInfo = new String(IOUtil.getByteArray(inputStream), StandardCharsets.UTF_8);
            logger.info("WfDesignSSE request body: {}", bodyInfo);

            printWriter = new PrintWriter(httpServletResponse.getOutputStream());
            // An effectively final copy, needed because the anonymous subscriber captures it.
            final PrintWriter finalPrintWriter = printWriter;

            SSESubscriber<String> subscriber = new SSESubscriber<String>() {
                @Override
                public void onNext(String data) {
                    // An SSE event is a "data: " line ended by a blank line. Flushing sends each
                    // event at once instead of holding it in the writer's buffer.
                    finalPrintWriter.write("data: " + data + "\n\n");
                    finalPrintWriter.flush();
                }

                @Override
                public void onComplete() {
                    // A fixed sentinel frame that tells the client the stream has ended.
                    finalPrintWriter.write("data: [DONE]\n\n");
                    finalPrintWriter.flush();
                }

                public void onError(Throwable throwable) {
                    logger.error("WfDesignSSE subscriber error", throwable);
                    // Only the log gets the throwable; the client sees a fixed message with no
                    // details.
                    finalPrintWriter.write("data: {\"error\":\"Internal server error\"}\n\n");
                    finalPrintWriter.flush();
                }
            };

            SSEPublisher<String> publisher = createPublisher();
            publisher.pub(bodyInfo, subscriber);

        } catch (Throwable e) {
            // Catches any Throwable, including failures while reading the body. An error frame is
            // written only if the writer was already created.
            logger.error("WfDesignSSE error", e);
            if (printWriter != null) {
                printWriter.write("data: {\"error\":\"Internal server error\"}\n\n");
                printWriter.flush();
            }
        } finally {
            if (printWriter != null) {
                IOUtil.closeQuietly(printWriter);
            }
        }
    }

    /** The publisher the request body is handed to. */
    protected SSEPublisher<String> createPublisher() {
        // A new publisher is built for each request, and subclasses can override this method to
        // supply a different one.
        return new WfDesignerSSEPublisher();
    }

    private void setStreamResponse(HttpServletResponse response) {
        // text/event-stream and no-cache mark the response as an uncached event stream.
        // X-Accel-Buffering "no" asks an nginx proxy to pass chunks through without buffering.
        response.addHeader("Content-Type", "text/event-stream");
        response.addHeader("Cache-Control", "no-cache");
        response.addHeader("Connection", "keep-alive");
        response.addHeader("Transfer-Encoding", "chunked");
        response.addHeader("X-Accel-Buffering", "no");
    }

    private String escapeJson(String s) {
        if (s == null) {
            return "null";
        }
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
