/*
 * Checks fault-tolerance members and monitors on a default session. A monitor reports the member
 * count, the member with the highest weight is told action 2 and the others 3, and a change of
 * weight or a removal moves action 2 to another member. Members and monitors cannot be created on
 * a session opened on the agent's host and port. Callbacks report into got as "closure:action",
 * which take() reads in order.
 */
package COM.TIBCO.rv;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import stubs.agent.Agent;

/** Fault-tolerance members and monitors over the native stand-in in stubs/. */
class RvFtMemberTest {

    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * For example, member "a" told action 2 records "a:2".
     */
    final RvFtCallback told = (action, m) -> got.add(m.closureArg + ":" + action);

    String take() throws InterruptedException {
        String o = got.poll(20, TimeUnit.SECONDS);
        assertNotNull(o, "nothing arrived");
        return o;
    }

    @Test
    void heaviestMemberIsActiveAndMonitorsHearTheCount() throws Exception {
        RvSession s = new RvSession();
        try {
            new RvFtMonitor(s, "T6", 5, (n, mon) -> got.add("count " + n), null);
            assertEquals("count 0", take());
            RvFtMember a = new RvFtMember(s, "T6", 10, 1, 1, 0, 3, told, "a");
            assertEquals("a:2", take());
            assertEquals("count 1", take());
            // b's weight 20 beats a's 10, so a is told 3 before b is told 2.
            RvFtMember b = new RvFtMember(s, "T6", 20, 1, 1, 0, 3, told, "b");
            assertEquals("a:3", take());
            assertEquals("b:2", take());
            // Raising a to 30 puts it above b's 20, so the two swap again.
            a.setWeight(30);
            assertEquals("b:3", take());
            assertEquals("a:2", take());
            a.remove();
            assertEquals("b:2", take());
            // Weight 0 is refused with error 3003, and b keeps its weight of 20.
            assertEquals(3003, assertThrows(RvException.class, () -> b.setWeight(0)).error);
            assertEquals(20, b.weight());
        } finally {
            s.term();
        }
        // Once the session is terminated, creating a member fails with error 2.
        assertEquals(2, assertThrows(RvException.class, () -> new RvFtMember(s, "T6", 1, 1, 1, 0, 3, told, null)).error);
    }

    @Test
    void membersAndMonitorsNeedADaemonSession() throws Exception {
        Agent agent = new Agent(0);
        agent.start();
        try {
            // Both constructors refuse this session with error 1.
            RvSession s = new RvSession("127.0.0.1", agent.port(), -1);
            try {
                assertEquals(1, assertThrows(RvException.class, () -> new RvFtMember(s, "T7", 1, 1, 1, 0, 3, told, null)).error);
                assertEquals(1, assertThrows(RvException.class, () -> new RvFtMonitor(s, "T7", 1, (n, m) -> { }, null)).error);
            } finally {
                s.term();
            }
        } finally {
            agent.close();
        }
    }
}
