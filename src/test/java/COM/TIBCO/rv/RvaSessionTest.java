/*
 * Tests the rv session API against an agent started on a free port before each test. It covers
 * publish with wildcard subjects, request/reply, timeouts, timers, sender and listener delegates
 * with encrypted fields, termination, disconnect reporting and the message codec. open(mode)
 * connects a session and records it so stop() can end it before the agent closes. isHttpTunneling
 * is true for mode 1 and false for 0. sync() makes a test wait until work a session already sent
 * has been handled, and take() moves callback results across threads with a 20 second limit.
 */
package COM.TIBCO.rv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.agent.Agent;

/** COM.TIBCO.rv sessions against the agent stand-in, direct and through the HTTP tunnel. */
class RvaSessionTest {

    /**
     * Discards data; used where only the listener's subject matters, as in sync().
     */
    static final RvDataCallback IGNORE = (s, sender, d, l) -> { };

    Agent agent;
    List<RvSession> sessions = new ArrayList<>();

    @BeforeEach
    void startAgent() throws Exception {
        agent = new Agent(0);
        agent.start();
    }

    @AfterEach
    void stop() throws Exception {
        for (RvSession s : sessions)
            try { s.term(); } catch (RvException e) { } // some ended with the agent
        agent.close();
    }

    RvSession open(int mode) throws RvException {
        // Mode 0 connects directly and mode 1 is the one the tunnel test sees as tunneling. Modes
        // are passed through unchecked.
        RvSession s = new RvSession("127.0.0.1", agent.port(), mode);
        sessions.add(s);
        return s;
    }

    /** Waits until the agent has handled what s sent so far: an inbox listener's subject needs a reply. */
    static void sync(RvSession s) throws RvException {
        RvListener l = s.newListener(IGNORE);
        assertNotNull(l.subject());
        l.remove();
    }

    static Object take(BlockingQueue<Object> q) throws InterruptedException {
        Object o = q.poll(20, TimeUnit.SECONDS);
        assertNotNull(o, "nothing arrived");
        return o;
    }

    void publishAndRequest(int mode) throws Exception {
        RvSession pub = open(mode), sub = open(mode);
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // The trailing argument comes back in the callback as l.closureArg.
        sub.newListener("a.b", (s, sender, d, l) -> got.add(s + " " + d + " " + l.closureArg), "closure");
        // The exact subject and both wildcard subjects all match a.b, and the test expects the
        // three deliveries in the order the listeners were added.
        sub.newListener("a.*", (s, sender, d, l) -> got.add("a.* " + s));
        sub.newListener("a.>", (s, sender, d, l) -> got.add("a.> " + s));
        sub.newListener("echo", (s, sender, d, l) -> {
            try { sender.send("re:" + d); } catch (RvException e) { got.add(e); }
        });
        sync(sub);
        pub.newSender("a.b").send("hello");
        assertEquals("a.b hello closure", take(got));
        assertEquals("a.* a.b", take(got));
        assertEquals("a.> a.b", take(got));
        // The reply reaches a temporary inbox listener, so l.isInbox() is true.
        pub.newSender("echo").sendRequest("ping", 20000, (s, sender, d, l) -> got.add(d + " " + l.isInbox()));
        assertEquals("re:ping true", take(got));
    }

    interface TimeOutHandler extends RvDataCallback, RvTimeOutCallback { }

    @Test
    void publishAndRequestReplyBetweenSessions() throws Exception {
        publishAndRequest(0);
    }

    @Test
    void silentListenerAndUnansweredRequestTimeOut() throws Exception {
        RvSession s = open(0);
        CountDownLatch timedOut = new CountDownLatch(2);
        TimeOutHandler h = new TimeOutHandler() {
            public void onData(String sub, RvSender sender, Object d, RvListener l) { fail("nothing expected"); }
            public void onTimeOut(RvListener l) { timedOut.countDown(); }
        };
        // The silent listener and the unanswered request each wait 100 and must both reach
        // onTimeOut for the latch to open, and onData fails the test if called.
        s.newListener("quiet", 100, h);
        s.newSender("nobody").sendRequest("ping", 100, h);
        assertTrue(timedOut.await(20, TimeUnit.SECONDS));
    }

    @Test
    void timersFireOnceRepeatAndStopWhenRemoved() throws Exception {
        RvSession s = open(0);
        BlockingQueue<Object> fired = new LinkedBlockingQueue<>();
        s.newTimer(50, t -> fired.add("once"));
        CountDownLatch three = new CountDownLatch(3);
        // true makes this timer repeat, and the latch needs three firings.
        RvTimer repeating = s.newTimer(50, t -> three.countDown(), true);
        s.newTimer(100, t -> fired.add("removed")).remove();
        assertEquals("once", take(fired));
        assertTrue(three.await(20, TimeUnit.SECONDS));
        repeating.remove();
        Thread.sleep(300);
        assertTrue(fired.isEmpty());
    }

    @Test
    void delegatesRewriteOrDropAndEncryptedDataIsDecrypted() throws Exception {
        RvSession pub = open(0), sub = open(0);
        RvCryptFilter xor = new RvCryptFilter() {
            // XOR with 0x5A undoes itself, so decrypt just calls encrypt. The clone leaves the
            // caller's array unchanged.
            public byte[] encrypt(byte[] in) { byte[] o = in.clone(); for (int i = 0; i < o.length; i++) o[i] ^= 0x5A; return o; }
            public byte[] decrypt(byte[] in) { return encrypt(in); }
        };
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // Drops data equal to "drop" by returning null and passes everything else unchanged.
        sub.setListenerDelegate((d, a) -> "drop".equals(d) ? null : d);
        sub.newListener("f", (s, sender, d, l) -> got.add(d));
        sync(sub);
        // The session-wide sender delegate turns "drop" into "drop!", which gets past the
        // listener's filter.
        pub.setSenderDelegate((d, a) -> d instanceof String ? d + "!" : d);
        RvSender sender = pub.newSender("f");
        sender.send("drop"); // becomes "drop!" and passes
        sender.setDelegate((d, a) -> "drop".equals(d) ? null : d);
        // The sender's own delegate replaces the session one, sees the raw "drop" and returns
        // null, so send throws error 504.
        RvException stopped = assertThrows(RvException.class, () -> sender.send("drop"));
        assertEquals(504, stopped.error);
        pub.newSender("f").send("x");
        // After null, this sender applies neither delegate, so the plain "drop" reaches the
        // listener and is discarded there.
        sender.setDelegate(null);
        sender.send("drop"); // dropped by the listener delegate
        RvMsg secret = new RvMsg();
        secret.append("pin", "1234");
        RvMsg carrier = new RvMsg();
        // Only the inner message is encrypted. The receiver gets an RvEncrypted and needs the same
        // filter to read pin.
        carrier.append("enc", new RvEncrypted(secret, xor));
        sender.send(carrier);
        assertEquals("drop!", take(got));
        assertEquals("x!", take(got));
        RvEncrypted enc = (RvEncrypted) ((RvMsg) take(got)).get("enc");
        assertEquals("1234", ((RvMsg) enc.decrypt(xor)).get("pin"));
    }

    static int eventThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getName().equals("RV Event Dispatch") && t.isAlive()).count();
    }

    @Test
    void termEndsSessionAndFailedConnectLeavesNoThreadRunning() throws Exception {
        RvSession s = open(0);
        s.term();
        assertFalse(s.isValid());
        // A second term throws error 2 in this API.
        assertEquals(2, assertThrows(RvException.class, s::term).error);

        int before = eventThreads();
        int free;
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { free = ss.getLocalPort(); }
        // Every mode must fail to connect to the free port. The loop that follows waits up to 20
        // seconds for dispatch threads to return to the earlier count.
        for (int mode : new int[] {0, -1, 1})
            assertThrows(RvException.class, () -> new RvSession("127.0.0.1", free, mode));
        long end = System.currentTimeMillis() + 20000;
        while (eventThreads() > before && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(eventThreads() <= before, "event threads left running");
    }

    interface ErrorHandler extends RvDataCallback, RvErrorCallback { }

    void disconnectIsReported(int mode) throws Exception {
        RvSession s = open(mode);
        BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
        s.newListener("x", new ErrorHandler() {
            public void onData(String sub, RvSender sender, Object d, RvListener l) { }
            public void onError(int error, RvListener l) { errors.add(error); }
        });
        // Registers the listener with the agent first, so the agent's close reaches onError as 502
        // and leaves the session invalid.
        sync(s);
        agent.close();
        assertEquals(502, take(errors));
        assertFalse(s.isValid());
    }

    @Test
    void agentStopIsReportedToErrorCallback() throws Exception {
        disconnectIsReported(0);
    }

    @Test
    void forcedTunnelPublishesRequestsAndReportsDisconnect() throws Exception {
        assertTrue(open(1).isHttpTunneling());
        assertFalse(open(0).isHttpTunneling());
        publishAndRequest(1);
        // Runs last because it closes the agent.
        disconnectIsReported(1);
    }

    @Test
    void everyFieldTypeReadsBackEqual() throws Exception {
        RvMsg nested = new RvMsg();
        nested.append("n", "inner");
        RvMsg m = new RvMsg();
        Object[] values = {"text", (byte) -3, (short) 300, 70000, 1L << 40, 1.5f, 2.25, true,
                           new Date(1234567890123L), new Date(-500), new Date(-86400001)};
        for (int i = 0; i < values.length; i++) m.append("f" + i, values[i]);
        m.append("opaque", new byte[] {1, 2, 3});
        m.append("ip", InetAddress.getByAddress(new byte[] {10, 1, 2, (byte) 200}));
        m.append("msg", nested);
        m.append("enc", new RvEncrypted(new byte[] {9, 8}, null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RvMsg.writeMsg(new DataOutputStream(out), m);
        RvMsg r = RvMsg.readMsg(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        for (int i = 0; i < values.length; i++) assertEquals(values[i], r.get("f" + i), "f" + i);
        assertArrayEquals(new byte[] {1, 2, 3}, ((RvOpaque) r.get("opaque")).contents);
        // An address field reads back as its dotted string, not an InetAddress.
        assertEquals("10.1.2.200", r.get("ip"));
        assertEquals("inner", ((RvMsg) r.get("msg")).get("n"));
        // With a null filter the stored bytes come back as an RvOpaque holding them unchanged.
        assertArrayEquals(new byte[] {9, 8}, ((RvOpaque) ((RvEncrypted) r.get("enc")).decrypt(null)).contents);
    }

    @Test
    void fieldOfUnknownTypeIsSkipped() throws Exception {
        RvMsg known = new RvMsg();
        known.append("k", "v");
        byte[] k = known.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // The first int is 8 + 8 + k.length: the two ints written here, the eight-byte field, and
        // the known message's bytes.
        d.writeInt(8 + 8 + k.length);
        d.writeInt(0x9955EEAA);
        d.write(new byte[] {2, 'x', 0, 4, 3, 9, 9, 9}); // type 4, 3 bytes of data
        d.write(k);
        assertEquals("v", RvMsg.readMsg(out.toByteArray()).get("k"));
    }
}
