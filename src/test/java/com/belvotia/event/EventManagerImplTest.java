/*
 * Checks that EventManagerImpl sends an EventToSendEvent to each registered handler's success or
 * failure method according to the event's type. Handlers marked OnceEventHandler are dropped after
 * their first event, and a handler that is unregistered gets nothing more.
 */
package com.belvotia.event;

import static org.junit.Assert.assertEquals;

import com.belvotia.event.handler.EventToSendHandler;
import com.belvotia.event.handler.OnceEventHandler;
import com.belvotia.event.mannger.impl.EventManagerImpl;

import org.junit.Test;

public class EventManagerImplTest {

    static class Counting extends EventToSendHandler {
        int success;
        int failed;

        @Override
        protected void onEventToSendHandlerSuccess() {
            success++;
        }

        @Override
        protected void onEventToSendHandlerFailed() {
            failed++;
        }
    }

    /**
     * Marking a handler OnceEventHandler makes the manager drop it after the first event, so the
     * FAILED event never reaches it.
     */
    static class Once extends Counting implements OnceEventHandler {
    }

    @Test
    public void dispatchesToThePrivateHandleMethodAndDropsOnceHandlers() {
        EventManagerImpl manager = new EventManagerImpl();
        Counting handler = new Counting();
        Once once = new Once();
        manager.registerEventHandler(handler);
        manager.registerEventHandler(once);

        manager.dispatchEvent(new EventToSendEvent(EventToSendEvent.SUCCESS));
        manager.dispatchEvent(new EventToSendEvent(EventToSendEvent.FAILED));

        assertEquals(1, handler.success);
        assertEquals(1, handler.failed);
        assertEquals(1, once.success);
        assertEquals(0, once.failed);

        manager.unRegisterEventHandler(handler);
        // After unregistering, a further SUCCESS leaves the handler's count at 1.
        manager.dispatchEvent(new EventToSendEvent(EventToSendEvent.SUCCESS));
        assertEquals(1, handler.success);
    }
}
