/*
 * Exercises the older session API against an agent started inside the test JVM: publish with typed
 * fields, request/reply, message encoding round trips, timers, termination, disconnect reporting,
 * and a session opened on a port where no agent listens. Tests that need the agent call open(),
 * which starts it on a free port and connects sessions a and b, and stop() cleans both up after
 * every test. Callbacks run on other threads and hand their results to blocking queues, which the
 * test thread drains through take().
 */
package COM.TIBCO.Rendezvous;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubs.agent.Agent;

/** The older COM.TIBCO.Rendezvous sessions against the agent stand-in. */
class RvSessionTest {

    /**
     * Set only by open(), so a test that never calls it leaves these null, which stop() allows
     * for.
     */
    Agent agent;
    RvSession a, b;

    /**
     * Only sessions that are still valid are ended, because a second term throws. The agent is
     * closed last, after its sessions.
     */
    @AfterEach
    void stop() throws Exception {
        for (RvSession s : new RvSession[] {a, b})
            if (s != null && s.isValid()) s.term();
        if (agent != null) agent.close();
    }

    void open() throws Exception {
        // Port 0 lets the agent choose a free port, which port() then reports to both sessions.
        agent = new Agent(0);
        agent.start();
        a = new RvSession("127.0.0.1", agent.port());
        b = new RvSession("127.0.0.1", agent.port());
    }

    /**
     * Waits at most 20 seconds, so a lost message fails with "nothing arrived" instead of hanging
     * the run.
     */
    static Object take(BlockingQueue<Object> q) throws InterruptedException {
        Object o = q.poll(20, TimeUnit.SECONDS);
        assertNotNull(o, "nothing arrived");
        return o;
    }

    /**
     * Lets one anonymous class act as the data callback and also receive the listener's errors.
     */
    interface Handler extends RvDataCallback, RvErrorCallback { }

    @Test
    void publishRequestReplyAndSmallIntegerAndOpaqueFields() throws Exception {
        open();
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        b.newListener("t.data", (s, sender, d, l) -> got.add(d));
        b.newListener("t.echo", (s, sender, d, l) -> {
            try { sender.send("re:" + d); } catch (RvException e) { got.add(e); }
        });
        assertNotNull(b.newListener((s, sender, d, l) -> { }).subject()); // the joins above are done
        RvMsg m = new RvMsg();
        m.append("b", (byte) 7);
        m.append("s", (short) 300);
        m.append("o", new byte[] {1, 2});
        a.newSender("t.data").send(m);
        // The fields keep their narrow types across the wire: byte 7 reads back as RvByte and
        // short 300 as RvShort.
        RvMsg r = (RvMsg) take(got);
        assertEquals(new RvByte((byte) 7), r.get("b"));
        assertEquals(new RvShort((short) 300), r.get("s"));
        assertArrayEquals(new byte[] {1, 2}, ((RvOpaque) r.get("o")).contents);
        // The echo listener replies through its sender argument, so the reply callback gets
        // "re:ping", and that callback's add goes to the same queue.
        a.newSender("t.echo").sendRequest("ping", 20000, (s, sender, d, l) -> got.add(d));
        assertEquals("re:ping", take(got));
    }

    @Test
    void fieldsSurviveWritingParsingAndWritingAgain() throws Exception {
        RvMsg child = new RvMsg();
        RvMsg m = new RvMsg();
        m.append("short", Short.valueOf((short) 5));
        m.append("date", new Date(2208988800000L)); // 2040
        m.append("ip", InetAddress.getByName("10.1.2.3"));
        m.append("child", child);
        m.append("last", "end");
        byte[] wire = m.toByteArray();
        assertArrayEquals(wire, new RvMsg(wire).toByteArray()); // the ip field stays an address
        // The child is changed after it was appended, and the test expects the later encoding to
        // carry the new field.
        child.append("added", 1);
        RvMsg r = new RvMsg(m.toByteArray());
        assertEquals(new RvShort((short) 5), r.get("short"));
        assertEquals(new Date(2208988800000L), r.get("date"));
        assertEquals(1, ((RvMsg) r.get("child")).get("added"));
        assertEquals("end", r.get("last"));
        RvMsg known = new RvMsg();
        known.append("k", "v");
        byte[] k = known.toByteArray(), withUnknown = new byte[8 + k.length];
        // These eight bytes go in front of the encoded k=v message, and reading must skip them and
        // still return "v" for k.
        System.arraycopy(new byte[] {2, 'x', 0, 4, 3, 9, 9, 9}, 0, withUnknown, 0, 8); // type 4, 3 bytes
        System.arraycopy(k, 0, withUnknown, 8, k.length);
        assertEquals("v", new RvMsg(withUnknown).get("k"));
    }

    @Test
    void timersTermAndDisconnectCallback() throws Exception {
        open();
        BlockingQueue<Object> fired = new LinkedBlockingQueue<>();
        a.newTimer(50, t -> fired.add("once"));
        CountDownLatch three = new CountDownLatch(3);
        RvTimer repeating = a.newTimer(50, t -> three.countDown(), RvTimer.RV_REPEATING);
        // A timer removed before it fires must never call back. The sleep after the repeating
        // timer is removed confirms that neither adds to fired.
        a.newTimer(100, t -> fired.add("removed")).remove();
        assertEquals("once", take(fired));
        assertTrue(three.await(20, TimeUnit.SECONDS));
        repeating.remove();
        Thread.sleep(300);
        assertTrue(fired.isEmpty());
        CountDownLatch twice = new CountDownLatch(2);
        a.newTimer(50, t -> { twice.countDown(); t.remove(); }, RvTimer.RV_REPEATING);
        // A callback that throws must not stop later timers: the 100 timer still reports "after
        // fault".
        a.newTimer(20, t -> { throw new IllegalStateException("callback fault"); });
        a.newTimer(100, t -> fired.add("after fault"));
        assertEquals("after fault", take(fired));
        assertFalse(twice.await(300, TimeUnit.MILLISECONDS)); // removed in its own callback

        a.term();
        assertFalse(a.isValid());
        // Ending a session that was already ended throws RvException, and this API gives it error
        // 13.
        assertEquals(13, assertThrows(RvException.class, a::term).error);

        BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
        b.newListener("t.x", new Handler() {
            public void onData(String s, RvSender sender, Object d, RvListener l) { }
            public void onError(int error, RvListener l) { errors.add(error); }
        });
        // Closing the agent reaches b's listener through onError with 12, and b is no longer valid
        // afterwards.
        agent.close();
        assertEquals(12, take(errors));
        assertFalse(b.isValid());
    }

    @Test
    void missingLocalAgentIsStartedThroughRvaOnPath() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a loopback port that nothing
        // listens on.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = ss.getLocalPort(); }
        try {
            a = new RvSession("127.0.0.1", port);
            assertTrue(a.isValid());
            BlockingQueue<Object> got = new LinkedBlockingQueue<>();
            a.newListener("t.self", (s, sender, d, l) -> got.add(d));
            a.newSender("t.self").send("loop");
            assertEquals("loop", take(got));
        } finally {
            if (a != null && a.isValid()) a.term();
            // Destroys any child process of this JVM whose command line contains "tcp:" and that
            // port, so a process launched for the session does not outlive the test.
            ProcessHandle.current().descendants()
                .filter(p -> p.info().commandLine().orElse("").contains("tcp:" + port))
                .forEach(ProcessHandle::destroy);
        }
    }
}
