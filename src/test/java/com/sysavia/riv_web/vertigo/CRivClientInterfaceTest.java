/*
 * Tests CRivClientInterface wrapped around the fixture's client. Query replies, timeouts and
 * notifications reach Records listeners, and timers run IRivTimerCallback callbacks until they are
 * removed. Adding the same listener twice for one subject is refused, while different listeners on
 * that subject each receive every notification.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** CRivClientInterface hands records, timeouts and timers to the user's listeners. */
class CRivClientInterfaceTest extends PrecisionFixture
{
    static final String MODEL = IRivSubjects.RIV_MODEL_QUERY_SUBJ;

    @Test
    void sendsAndServices() throws Exception
    {
        CRivClientInterface rci = new CRivClientInterface(client);
        Records replies = new Records();
        // The reply to the query arrives as a single batch of records on replies.next().
        assertEquals(1, rci.rciSendToClient(MODEL, "select * from master.entityByName where ClassName = \"Switch\";", replies));
        CRivRecord[] recs = replies.next();
        assertEquals(1, recs.length);
        assertEquals("core-switch", field(recs[0], "EntityName"));

        Records timed = new Records();
        // Nothing serves TEST.NOBODY, so the listener's timeout flag gets set, and waitFor polls
        // for it.
        assertEquals(1, rci.rciTimedSendToClient("TEST.NOBODY", "ping", 300, timed));
        waitFor(() -> timed.m_TimedOut);

        Records news = new Records();
        Records other = new Records();
        assertEquals(1, rci.rciAddService(IRivSubjects.RIV_MODEL_NOTIFY_SUBJ, news));
        // Registering a listener already added for the subject gives -220552.
        assertEquals(-220552, rci.rciAddService(IRivSubjects.RIV_MODEL_NOTIFY_SUBJ, news));
        assertEquals(1, rci.rciAddService(IRivSubjects.RIV_MODEL_NOTIFY_SUBJ, other));
        // A null listener is accepted when no reply is wanted, and the insert still notifies both
        // services.
        assertEquals(1, rci.rciSendToClient(MODEL, "insert into master.entityByName (EntityName, ObjectId) values (\"hub\", 7);", null));
        recs = news.next();
        assertEquals("hub", field(recs[0], "EntityName"));
        // An insert is reported with ActionType 0 and the delete below with ActionType 2.
        assertEquals(0, recs[0].getRRValueOf("ActionType").getRAIntValue());
        other.next();

        // Removal returns false once the listener is gone, and the other listener stays
        // subscribed.
        assertTrue(rci.rciRemoveService(news));
        assertFalse(rci.rciRemoveService(news));
        assertEquals(1, rci.rciSendToClient(MODEL, "delete from master.entityByName where EntityName = \"hub\";", null));
        assertEquals(2, other.next()[0].getRRValueOf("ActionType").getRAIntValue());
        // The pause gives a notification time to arrive before the removed listener's queue is
        // checked.
        Thread.sleep(1000);
        assertTrue(news.m_Got.isEmpty());
    }

    @Test
    void timers() throws Exception
    {
        CRivClientInterface rci = new CRivClientInterface(client);
        AtomicInteger once = new AtomicInteger();
        AtomicInteger repeat = new AtomicInteger();
        IRivTimerCallback onceCb = once::incrementAndGet;
        IRivTimerCallback repeatCb = repeat::incrementAndGet;
        assertEquals(1, rci.rciAddOnceOnlyTimer(50, onceCb));
        assertEquals(1, rci.rciAddRepeatTimer(50, repeatCb));
        // A null callback is refused with -220566.
        assertEquals(-220566, rci.rciAddRepeatTimer(50, null));
        waitFor(() -> repeat.get() >= 3);
        // Removing the timer stops the repeats, and removing it a second time returns false; one
        // tick may already be under way, hence ticks + 1.
        assertTrue(rci.rciRemoveTimer(repeatCb));
        assertFalse(rci.rciRemoveTimer(repeatCb));
        int ticks = repeat.get();
        Thread.sleep(500);
        // The once-only timer ran exactly once over the whole wait.
        assertEquals(1, once.get());
        assertTrue(repeat.get() <= ticks + 1);
    }
}
