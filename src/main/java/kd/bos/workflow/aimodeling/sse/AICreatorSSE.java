/*
 * Reuses WfDesignSSE's streaming and only swaps the publisher. Each createPublisher call returns a
 * new AICreatorSSEPublisher, so no publisher state is shared between calls.
 */
package kd.bos.workflow.aimodeling.sse;

import kd.bos.httpsse.service.rx.SSEPublisher;
import kd.bos.workflow.aimodeling.action.AICreatorSSEPublisher;

/**
 * Streams the AI creator's Server-Sent Events the same way WfDesignSSE streams the designer's: the
 * request body ({"description","pageId"}) goes to AICreatorSSEPublisher.
 */
public class AICreatorSSE extends WfDesignSSE {

    @Override
    protected SSEPublisher<String> createPublisher() {
        return new AICreatorSSEPublisher();
    }
}
