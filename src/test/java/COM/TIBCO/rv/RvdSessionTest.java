/*
 * Tests sessions made with the no-argument constructor and with explicit string arguments:
 * publish, sends to an inbox, request/reply, a request timeout, listener removal and term.
 * Sessions go through open() so that term() ends them after each test, ignoring errors from ones
 * already ended. Callbacks report into got, which take() reads in order with a 20 second limit.
 */
package COM.TIBCO.rv;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Daemon sessions (RvdSessionImp) over the native stand-in in stubs/. */
class RvdSessionTest {

    final List<RvSession> sessions = new ArrayList<>();
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    @AfterEach
    void term() {
        for (RvSession s : sessions)
            try { s.term(); } catch (RvException e) { } // some ended in the test
    }

    RvSession open(RvSession s) {
        sessions.add(s);
        return s;
    }

    String take() throws InterruptedException {
        String o = got.poll(20, TimeUnit.SECONDS);
        assertNotNull(o, "nothing arrived");
        return o;
    }

    @Test
    void publishSubscribeInboxRequestReplyRemovalAndTerm() throws Exception {
        // a passes "7500", null and "tcp:7500", while b uses defaults, and the test expects the
        // two to reach each other.
        RvSession a = open(new RvSession("7500", null, "tcp:7500")), b = open(new RvSession());
        RvListener news = b.newListener("t1.news", (sub, r, d, l) -> got.add(sub + " " + d));
        RvListener inbox = b.newListener((sub, r, d, l) -> got.add("inbox " + d));
        a.newListener("t1.svc", (sub, r, d, l) -> {
            try { r.send("re:" + d); } catch (RvException e) { got.add(e.toString()); }
        });
        a.newSender("t1.news").send("hello");
        assertEquals("t1.news hello", take());
        // inbox.subject() is the subject of b's inbox listener, so a can send straight to it.
        a.newSender(inbox.subject()).send("direct");
        assertEquals("inbox direct", take());

        b.newSender("t1.svc").sendRequest("ping", 20000, (sub, r, d, l) -> got.add("reply " + d));
        assertEquals("reply re:ping", take());
        class Wait implements RvDataCallback, RvTimeOutCallback {
            public void onData(String s, RvSender r, Object d, RvListener l) { got.add("data " + d); }
            public void onTimeOut(RvListener l) { got.add("timeout"); }
        }
        // Nobody listens on t1.nobody, so after 200 the Wait handler gets onTimeOut and never
        // onData.
        b.newSender("t1.nobody").sendRequest("anyone?", 200, new Wait());
        assertEquals("timeout", take());

        news.remove();
        // "gone" must not reach b now, so the next item in got is the inbox message that follows
        // it.
        a.newSender("t1.news").send("gone");
        a.newSender(inbox.subject()).send("after");
        assertEquals("inbox after", take()); // b's events come in order: none for the removed listener

        a.term();
        assertFalse(a.isValid());
        // Sending on a terminated session fails with error 2.
        assertEquals(2, assertThrows(RvException.class, () -> a.newSender("t1.news").send("x")).error);
    }
}
