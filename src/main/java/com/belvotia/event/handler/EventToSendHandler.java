/*
 * Turns an EventToSendEvent into one of two abstract callbacks that subclasses implement.
 */
package com.belvotia.event.handler;

import com.belvotia.event.EventToSendEvent;
import com.belvotia.event.Handle;

/** 数据发送处理 */
public abstract class EventToSendHandler implements EventHandler {
    /**
     * Being private, this method is reached only through reflection via its Handle binding.
     */
    @Handle(EventToSendEvent.class)
    private void onEventToSend(EventToSendEvent event) {
        // Codes other than SUCCESS and FAILED are ignored, so neither callback runs.
        switch (event.getResult()) {
            case EventToSendEvent.SUCCESS:
                onEventToSendHandlerSuccess();
                break;
            case EventToSendEvent.FAILED:
                onEventToSendHandlerFailed();
                break;
            default:
                break;
        }
    }

    protected abstract void onEventToSendHandlerSuccess();

    protected abstract void onEventToSendHandlerFailed();

}
