/*
 * Checks certified delivery, certified request/reply and distributed queues. Senders number their
 * messages per session, listeners receive the sender's name and that number, and the publisher's
 * ledger holds each item until every expected listener confirms it. Sessions are opened through
 * open(), which records them for term() after each test. Callbacks add to the shared queue got,
 * which the test reads in order with take(). Confirmations lag the callbacks, so ledger state is
 * checked with awaitLedger, which re-reads the ledger through ledger() until it matches.
 */
package COM.TIBCO.rv;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Certified sessions, certified requests and queues over the native stand-in in stubs/. */
class RvCmSessionTest {

    /**
     * Each session made by open() is kept here so that term() can end it after the test.
     */
    final List<RvSession> sessions = new ArrayList<>();
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * Records a certified message as data/sender name/sequence number, e.g. "a/T2.PUB/1". A
     * message that arrives without certification shows as "a/null/0".
     */
    final RvCmDataCallback into = (s, snd, d, name, seq, l) -> got.add(d + "/" + name + "/" + seq);

    /**
     * Errors are ignored because a session may already be ended. The queue test calls this itself
     * and then clears the list, so nothing is ended twice.
     */
    @AfterEach
    void term() {
        for (RvSession s : sessions)
            try { s.term(); } catch (RvException e) { }
    }

    <T extends RvSession> T open(T s) {
        sessions.add(s);
        return s;
    }

    /**
     * Opens a certified session under the given name without a ledger file and registers it for
     * cleanup.
     */
    RvCmSession named(String name) throws RvException {
        return open(new RvCmSession(null, null, null, name, null, false, 60));
    }

    String take() throws InterruptedException {
        String o = got.poll(20, TimeUnit.SECONDS);
        assertNotNull(o, "nothing arrived");
        return o;
    }

    /** The ledger's items as "subject:seqno ..."; file null means the session's own ledger. */
    static String ledger(RvCmSession s, String file) throws RvException {
        StringBuilder b = new StringBuilder();
        // Each reviewed item adds its subject and seqno followed by a space. The trailing space is
        // trimmed, so an empty ledger yields "".
        s.reviewLedger(file, (name, item, session, c) -> {
            b.append(name).append(':').append(item.get("seqno")).append(' ');
            return false;
        }, null);
        return b.toString().trim();
    }

    /** Confirmations come after the callbacks, on the listeners' threads. */
    static void awaitLedger(RvCmSession s, String want) throws Exception {
        // Polls up to 400 times every 50 ms, about 20 seconds, before the final assert reports the
        // mismatch.
        for (int i = 0; i < 400 && !want.equals(ledger(s, null)); i++)
            Thread.sleep(50);
        assertEquals(want, ledger(s, null));
    }

    @Test
    void certifiedSendsAreNumberedDeliveredAndKeptUntilConfirmed(@TempDir Path dir) throws Exception {
        String file = dir.resolve("pub.ledger").toString();
        RvCmSession pub = open(new RvCmSession(null, null, null, "T2.PUB", file, false, 60));
        // Only the subscriber names a relay agent, which lets it disconnect from the relay and
        // reconnect later.
        RvCmSession sub = open(new RvCmSession(null, null, null, "T2.SUB", null, false, 60, "T2.RELAY"));
        sub.newCmListener("t2.auto", into);
        RvCmListener manual = sub.newCmListener("t2.manual", into);
        // With auto-confirm off, message 2 stays in the publisher's ledger until confirm is
        // called, while the t2.auto message clears on its own.
        manual.noAutoConfirm();
        assertEquals(1, pub.newCmSender("t2.auto").certifiedSend("a"));
        // Numbers count per sending session across subjects, so the second subject's first send
        // gets 2.
        assertEquals(2, pub.newCmSender("t2.manual").certifiedSend("b"));
        assertEquals("a/T2.PUB/1", take());
        assertEquals("b/T2.PUB/2", take());
        awaitLedger(pub, "t2.manual:2");
        // Once the ledger is synced to its file, another session can review the file by path and
        // sees the same pending item.
        pub.syncLedgerFile();
        assertEquals("t2.manual:2", ledger(sub, file));
        manual.confirm("t2.manual", "T2.PUB", 2);
        awaitLedger(pub, "");

        // While the subscriber is cut off from its relay, nothing arrives for 300 ms. On
        // reconnecting, c arrives with seqno 3 and the ledger empties.
        sub.disconnectFromRelayAgent();
        pub.newCmSender("t2.auto").certifiedSend("c");
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
        sub.connectToRelayAgent();
        assertEquals("c/T2.PUB/3", take());
        awaitLedger(pub, "");
    }

    @Test
    void disallowedListenersGetPlainDataAndAddedOnesAreKeptUntilTheyConfirm() throws Exception {
        RvCmSession pub = named("T2B.PUB");
        named("T2B.SUB").newCmListener("t2b.x", into);
        RvCmSender out = pub.newCmSender("t2b.x");
        // A disallowed listener still gets the message, but as plain data with null name and seqno
        // 0. The send still used number 1, so b gets 2.
        pub.disallowListener("T2B.SUB");
        out.certifiedSend("a");
        assertEquals("a/null/0", take());
        pub.allowListener("T2B.SUB");
        out.certifiedSend("b");
        assertEquals("b/T2B.PUB/2", take());

        // The publisher keeps c for T2B.LATE before that session exists. Once it opens and
        // listens, c is delivered again, and the ledger clears when it confirms.
        out.addListener("T2B.LATE");
        out.certifiedSend("c");
        assertEquals("c/T2B.PUB/3", take());
        awaitLedger(pub, "t2b.x:3");
        named("T2B.LATE").newCmListener("t2b.x", into);
        assertEquals("c/T2B.PUB/3", take());
        awaitLedger(pub, "");

        // T2B.NEVER never opens, so d stays pending after both existing listeners receive it,
        // until removeListener drops that listener from the send.
        out.addListener("T2B.NEVER");
        out.certifiedSend("d");
        assertEquals("d/T2B.PUB/4", take());
        assertEquals("d/T2B.PUB/4", take());
        awaitLedger(pub, "t2b.x:4");
        out.removeListener("T2B.NEVER");
        awaitLedger(pub, "");
    }

    @Test
    void ledgerFileGivesBackUnconfirmedItemsWhenTheSessionIsReopened(@TempDir Path dir) throws Exception {
        String file = dir.resolve("t6.ledger").toString();
        RvCmSession pub = open(new RvCmSession(null, null, null, "T6.PUB", file, false, 60));
        RvCmListener manual = named("T6.SUB").newCmListener("t6.x", into);
        manual.noAutoConfirm();
        pub.newCmSender("t6.x").certifiedSend("a");
        assertEquals("a/T6.PUB/1", take());
        pub.term();
        // Reopening with the same name and file brings back unconfirmed item 1 and redelivers it.
        // After it is confirmed, numbering continues at 2 instead of restarting at 1.
        pub = open(new RvCmSession(null, null, null, "T6.PUB", file, false, 60));
        assertEquals("t6.x:1", ledger(pub, null));
        assertEquals("a/T6.PUB/1", take());
        manual.confirm("t6.x", "T6.PUB", 1);
        awaitLedger(pub, "");
        assertEquals(2, pub.newCmSender("t6.x").certifiedSend("b"));
    }

    /**
     * Lets the reply handler also receive onTimeOut, which must not happen here because the server
     * answers within the limit.
     */
    interface ReplyHandler extends RvCmDataCallback, RvTimeOutCallback { }

    @Test
    void certifiedRequestIsAnsweredByTheListenerWithinItsTimeoutInSeconds() throws Exception {
        RvCmSession client = named("T3.CLIENT");
        named("T3.SERVER").newCmListener("t3.rpc", (s, snd, d, name, seq, l) -> {
            // The server waits 200 ms and then replies through the request's sender. Its reply
            // embeds the client's name and number, so the client reads q/T3.CLIENT/1 followed by
            // its own T3.SERVER/1.
            try { Thread.sleep(200); snd.certifiedSend("re:" + d + "/" + name + "/" + seq); } catch (Exception e) { got.add(e.toString()); }
        });
        ReplyHandler reply = new ReplyHandler() {
            public void onCertifiedData(String s, RvCmSender snd, Object d, String name, int seq, RvCmListener l) {
                into.onCertifiedData(s, snd, d, name, seq, l);
            }
            public void onTimeOut(RvListener l) { got.add("timed out"); }
        };
        // The box is filled with the request's sequence number by the time certifiedSendRequest
        // returns.
        RvCmSender.SequenceNumberBox box = new RvCmSender.SequenceNumberBox();
        client.newCmSender("t3.rpc").certifiedSendRequest("q", 5, reply, box);
        assertEquals(1, box.sequenceNumber);
        assertEquals("re:q/T3.CLIENT/1/T3.SERVER/1", take());
    }

    /**
     * Counts the live threads named "RV Event Dispatch", so the test can check that ending the
     * queue members stops their threads.
     */
    static long dispatchThreads() {
        return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getName().equals("RV Event Dispatch") && t.isAlive()).count();
    }

    @Test
    void queueHandsEachMessageToOneMemberAndEndsWithTerm() throws Exception {
        long threadsBefore = dispatchThreads();
        RvCmqSession[] members = new RvCmqSession[3];
        for (int i = 0; i < members.length; i++) {
            // All three members join queue T4.Q. The first varying argument 1 + i gives members[2]
            // the value 3, which schedulerWeight reads back. The 2 and 3 come back from
            // schedulerHeartbeat and schedulerActivation.
            members[i] = open(new RvCmqSession(null, null, null, "T4.Q", 1 + i, 2, 3));
            int k = i;
            members[i].newCmListener("t4.work", (s, snd, d, name, seq, l) -> got.add(k + " " + d));
        }
        RvCmSession feeder = named("T4.FEED");
        RvCmSender out = feeder.newCmSender("t4.work");
        for (int i = 0; i < 30; i++)
            out.certifiedSend("job" + i);
        Set<String> jobs = new HashSet<>();
        // Each of the 30 jobs must reach exactly one member: a second delivery makes jobs.add
        // return false and names the job.
        for (int i = 0; i < 30; i++) {
            String[] w = take().split(" ");
            assertTrue(jobs.add(w[1]), "handled twice: " + w[1]);
        }
        awaitLedger(feeder, "");
        // After every job is confirmed, no extra delivery may arrive within 300 ms.
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));

        RvCmqSession q = members[2];
        assertEquals(3, q.schedulerWeight());
        assertEquals(2, q.schedulerHeartbeat());
        assertEquals(3, q.schedulerActivation());
        assertEquals(RvCmqSession.DEFAULT_LISTENER_WEIGHT, q.listenerWeight());
        q.setAcceptTime(5);
        q.setCompleteTime(6);
        q.setListenerWeight(7);
        q.setListenerTasks(8);
        assertEquals("5 6 7 8", q.acceptTime() + " " + q.completeTime() + " " + q.listenerWeight() + " " + q.listenerTasks());

        // Waits up to 5 seconds for the dispatch thread count to fall back to its value before the
        // queue was made.
        term();
        sessions.clear();
        for (int i = 0; i < 100 && dispatchThreads() > threadsBefore; i++)
            Thread.sleep(50);
        assertEquals(threadsBefore, dispatchThreads());
    }

    @Test
    void certifiedErrorsCarryTheirCodes() throws Exception {
        // This session is opened with a final false argument, and its certified sends fail with
        // 2032 until enable() is called.
        RvCmSession late = open(new RvCmSession(null, null, null, "T5.LATE", null, false, 60, null, false));
        RvCmSender out = late.newCmSender("t5.x");
        assertEquals(2032, assertThrows(RvException.class, () -> out.certifiedSend("a")).error);
        late.enable();
        assertEquals(1, out.certifiedSend("a"));
        RvCmListener l = late.newCmListener("t5.y", into);
        // Confirming on this listener, which kept auto-confirm, fails with error 2022.
        assertEquals(2022, assertThrows(RvException.class, () -> l.confirm("T5.LATE", 1)).error);
    }
}
