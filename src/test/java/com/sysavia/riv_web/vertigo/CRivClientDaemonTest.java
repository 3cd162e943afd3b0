/*
 * Runs two CRivClient instances in daemon mode side by side, one session started with no arguments
 * and the other with explicit ones. A service added on one client receives what the other sends,
 * and a timed send to a subject nobody serves ends in the timeout callback. The finally block ends
 * both sessions even when an assertion fails, and a send made afterwards returns -220551.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvTimeOutCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** CRivClient daemon sessions through the natives' stand-in. */
class CRivClientDaemonTest
{
    @Test
    void daemonSessions() throws Exception
    {
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        CRivClient a = new CRivClient(20000, "daemon");
        CRivClient b = new CRivClient(20000, "daemon");
        assertEquals(1, a.rcInitSession());
        assertEquals(1, b.rcInitSession("7500", null, "tcp:7500"));
        try {
            assertEquals(1, a.rcAddService("TEST.NEWS", (s, r, d, l) -> got.add(s + ": " + d)));
            assertEquals(1, b.rcSend("TEST.NEWS", "hello"));
            // The subject arrives with the constructor's second argument appended to it.
            assertEquals("TEST.NEWS.daemon: hello", got.poll(20, TimeUnit.SECONDS));

            // A single object serves both callbacks, so the queue gets either the reply data or
            // the timeout marker.
            class Wait implements RvDataCallback, RvTimeOutCallback
            {
                public void onData(String s, RvSender r, Object d, RvListener l)
                {
                    got.add(d);
                }

                public void onTimeOut(RvListener l)
                {
                    got.add("timed out");
                }
            }
            // Nothing serves TEST.NOBODY, so when the 300 timeout runs out onTimeOut fires and
            // onData does not.
            assertEquals(1, b.rcTimedSend("TEST.NOBODY", "ping", 300, new Wait()));
            assertEquals("timed out", got.poll(20, TimeUnit.SECONDS));
        } finally {
            assertEquals(1, a.rcTerminateSession());
            assertEquals(1, b.rcTerminateSession());
        }
        assertEquals(-220551, a.rcSend("TEST.NEWS", "x"));
    }
}
