/*
 * Tests the fixture's CRivClient directly: plain sends to a service, query sends whose RvMsg reply
 * has as many fields as rows selected, and timed sends that end in a reply or a timeout. It also
 * covers timers and the return codes for bad arguments and for calls after the session ends. Every
 * callback feeds the shared queue got, and next() waits up to 20 seconds for one item, so a
 * missing callback fails an assertion instead of hanging the test.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvMsg;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvTimeOutCallback;
import COM.TIBCO.rv.RvTimer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** CRivClient sends, timed sends, services, timers and termination. */
class CRivClientTest extends PrecisionFixture
{
    /**
     * Callbacks fill the queue on their own threads and next() drains it, hence a blocking queue.
     */
    final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

    /**
     * Queues either the reply data or the marker text, depending on which callback fires.
     */
    class Handler implements RvDataCallback, RvTimeOutCallback
    {
        public void onData(String subject, RvSender replyTo, Object data, RvListener listener)
        {
            got.add(data);
        }

        public void onTimeOut(RvListener listener)
        {
            got.add("timed out");
        }
    }

    /**
     * Returns null when nothing arrives within 20 seconds, which makes the caller's equality check
     * fail.
     */
    Object next() throws InterruptedException
    {
        return got.poll(20, TimeUnit.SECONDS);
    }

    @Test
    void sendsAndListens() throws Exception
    {
        assertEquals(1, client.rcAddService("TEST.NEWS", (s, r, d, l) -> got.add(s + ": " + d)));
        assertEquals(1, client.rcSend("TEST.NEWS", "hello"));
        // The service sees the subject with the fixture's DOMAIN appended.
        assertEquals("TEST.NEWS." + DOMAIN + ": hello", next());

        assertEquals(1, client.rcSend(IRivSubjects.RIV_MODEL_QUERY_SUBJ, "select * from master.entityByName;", new Handler()));
        // Three model rows give a reply message of three fields.
        assertEquals(3, ((RvMsg) next()).size());

        assertEquals(1, client.rcTimedSend(IRivSubjects.RIV_MODEL_QUERY_SUBJ,
                                           "select * from master.entityByName where ObjectId > 1;", 20000, new Handler()));
        // Only two rows have an ObjectId above 1, and the long 20000 timeout lets the reply arrive
        // before the timeout.
        assertEquals(2, ((RvMsg) next()).size());
        assertEquals(1, client.rcTimedSend("TEST.NOBODY", "ping", 300, new Handler()));
        assertEquals("timed out", next());
    }

    @Test
    void timers() throws Exception
    {
        AtomicInteger once = new AtomicInteger();
        AtomicInteger repeat = new AtomicInteger();
        client.rcAddOnceOnlyTimer(50, t -> once.incrementAndGet());
        RvTimer timer = client.rcAddRepeatTimer(50, t -> repeat.incrementAndGet());
        waitFor(() -> repeat.get() >= 3);
        // rcRemoveTimer takes the RvTimer that rcAddRepeatTimer returned.
        client.rcRemoveTimer(timer);
        int ticks = repeat.get();
        Thread.sleep(500);
        assertEquals(1, once.get());
        // At most one tick can land after removal, from a tick already in flight.
        assertTrue(repeat.get() <= ticks + 1);
    }

    @Test
    void errorCodes() throws Exception
    {
        // A null callback gives -220566, and a plain Object as data gives -220548.
        assertEquals(-220566, client.rcSend("TEST.NEWS", "x", null));
        assertEquals(-220566, client.rcTimedSend("TEST.NEWS", "x", 100, null));
        assertEquals(-220548, client.rcSend("TEST.NEWS", new Object()));
        assertEquals(-220548, client.rcTimedSend("TEST.NEWS", new Object(), 100, new Handler()));

        // Termination succeeds once; a second termination and every later send or service add give
        // -220551.
        assertEquals(1, client.rcTerminateSession());
        assertEquals(-220551, client.rcTerminateSession());
        assertEquals(-220551, client.rcSend("TEST.NEWS", "x"));
        assertEquals(-220551, client.rcSend("TEST.NEWS", "x", new Handler()));
        assertEquals(-220551, client.rcTimedSend("TEST.NEWS", "x", 100, new Handler()));
        assertEquals(-220551, client.rcAddService("TEST.NEWS", new Handler()));
    }
}
