/*
 * Tests the event handlers. BlockingEventHandler delivers on the caller's thread,
 * NonBlockingEventHandler delivers in order on a thread of its own, and AbstractListenable falls
 * back to a NullEventHandler. Cross-thread tests wait on CountDownLatch objects with a time limit
 * rather than sleeping, except where a test must show that nothing more arrives. The last test
 * attaches a log4j appender to catch the lines EventLogger writes.
 */
package com.torriren.common.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torriren.common.event.Event;
import com.torriren.common.event.EventHandler;
import com.torriren.common.event.Listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class EventHandlerTest {

    /**
     * The source is the text test and the data is the given number, which the recorders keep.
     */
    static final class TestEvent extends AbstractEvent<String, Integer> {
        TestEvent(int number) {
            super("test", number);
        }
    }

    static class Recorder implements Listener {
        /**
         * Synchronized lists, because the non-blocking handler adds to them from its own thread
         * while the test thread reads them.
         */
        final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

        @Override
        public void onEvent(Event event) {
            heard.add(event.getData());
            threads.add(Thread.currentThread());
        }
    }

    static final class TestListenable extends AbstractListenable<TestEvent> {
    }

    @Test
    public void blockingHandlerDeliversOnCallerThreadInOrderOnce() {
        BlockingEventHandler handler = new BlockingEventHandler();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        handler.addListener(first);
        // Adding the same listener twice still delivers each event to it once.
        handler.addListener(first);
        handler.addListener(second);
        handler.fireEvent(new TestEvent(1));
        handler.fireEvent(new TestEvent(2));
        assertEquals(Arrays.asList(1, 2), first.heard);
        assertEquals(Arrays.asList(1, 2), second.heard);
        assertSame(Thread.currentThread(), first.threads.get(0));

        // Events fired while the handler is stopped are dropped, not held: event 3 never arrives,
        // even after the restart.
        handler.stopHandler();
        handler.fireEvent(new TestEvent(3));
        // A listener removed while the handler is stopped stays out after the restart, so second
        // ends with only two events.
        handler.removeListener(second);
        handler.startHandler();
        handler.fireEvent(new TestEvent(4));
        assertEquals(Arrays.asList(1, 2, 4), first.heard);
        assertEquals(2, second.heard.size());
    }

    @Test
    public void nonBlockingHandlerDeliversInOrderOnItsOwnThread() throws Exception {
        NonBlockingEventHandler handler = new NonBlockingEventHandler();
        final CountDownLatch done = new CountDownLatch(50);
        Recorder recorder = new Recorder() {
            @Override
            public void onEvent(Event event) {
                super.onEvent(event);
                done.countDown();
            }
        };
        handler.addListener(recorder);
        // Fifty events fired quickly must arrive in firing order, on a thread other than the
        // test's.
        for (int idx = 0; idx < 50; idx++) {
            handler.fireEvent(new TestEvent(idx));
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        for (int idx = 0; idx < 50; idx++) {
            assertEquals(idx, recorder.heard.get(idx));
            assertTrue(recorder.threads.get(idx) != Thread.currentThread());
        }
        handler.stopHandler();
    }

    @Test
    public void nonBlockingHandlerDropsQueuedEventsWhenStopped() throws Exception {
        NonBlockingEventHandler handler = new NonBlockingEventHandler();
        final CountDownLatch entered = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Recorder recorder = new Recorder() {
            @Override
            public void onEvent(Event event) {
                super.onEvent(event);
                entered.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        handler.addListener(recorder);
        // The listener holds the handler's thread inside event 1, so events 2 and 3 wait in the
        // queue.
        handler.fireEvent(new TestEvent(1));
        assertTrue(entered.await(10, TimeUnit.SECONDS));
        handler.fireEvent(new TestEvent(2));
        handler.fireEvent(new TestEvent(3));
        // Stopping drops the queued events, and event 4 is refused; the pause gives any wrongly
        // delivered event time to show up.
        handler.stopHandler();
        release.countDown();
        handler.fireEvent(new TestEvent(4));
        Thread.sleep(300);
        assertEquals(Collections.<Object>singletonList(1), recorder.heard);
    }

    @Test
    public void nonBlockingHandlerGoesOnWhenAListenerFails() throws Exception {
        NonBlockingEventHandler handler = new NonBlockingEventHandler();
        final CountDownLatch done = new CountDownLatch(2);
        // This listener always throws; the second listener must still get both events, so one
        // failure stops neither the handler's thread nor the other listeners.
        handler.addListener(new Listener() {
            @Override
            public void onEvent(Event event) {
                throw new IllegalStateException("this listener fails");
            }
        });
        handler.addListener(new Listener() {
            @Override
            public void onEvent(Event event) {
                done.countDown();
            }
        });
        handler.fireEvent(new TestEvent(1));
        handler.fireEvent(new TestEvent(2));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        handler.stopHandler();
    }

    @Test
    public void listenableUsesGivenHandlerOrNullHandler() {
        TestListenable listenable = new TestListenable();
        // With no handler set, events go nowhere.
        assertTrue(listenable.getEventHandler() instanceof NullEventHandler);
        Recorder recorder = new Recorder();
        listenable.addListener(recorder);
        listenable.getEventHandler().fireEvent(new TestEvent(1));
        assertTrue(recorder.heard.isEmpty());

        BlockingEventHandler handler = new BlockingEventHandler();
        // The handler is stopped before being set, yet event 2 is expected to arrive through the
        // listenable.
        handler.stopHandler();
        listenable.setEventHandler(handler);
        listenable.addListener(recorder);
        listenable.getEventHandler().fireEvent(new TestEvent(2));
        assertEquals(Collections.<Object>singletonList(2), recorder.heard);
        // removeAllListeners clears the listeners on the current handler, so event 3 reaches
        // nobody.
        listenable.removeAllListeners();
        listenable.getEventHandler().fireEvent(new TestEvent(3));
        assertEquals(1, recorder.heard.size());

        // Setting null falls back to a NullEventHandler rather than leaving no handler.
        listenable.setEventHandler(null);
        assertTrue(listenable.getEventHandler() instanceof NullEventHandler);
    }

    @Test
    public void eventLoggerLogsTheEvent() {
        final List<String> lines = new ArrayList<String>();
        // Keeps each rendered message; no layout is needed because only the message text is
        // compared.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                lines.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger logger = Logger.getLogger(EventLogger.class);
        logger.addAppender(appender);
        try {
            EventHandler handler = new BlockingEventHandler();
            handler.addListener(new EventLogger());
            handler.fireEvent(new TestEvent(7));
        } finally {
            // Removed in finally so the appender does not stay on the shared logger after this
            // test.
            logger.removeAppender(appender);
        }
        // The expected lines match the logger's format exactly, including the leading spaces and
        // the spacing around the colons.
        assertTrue(lines.contains(" Event Type :" + TestEvent.class.getName()));
        assertTrue(lines.contains(" Event Source: test"));
        assertTrue(lines.contains(" Event Data: 7"));
    }
}
