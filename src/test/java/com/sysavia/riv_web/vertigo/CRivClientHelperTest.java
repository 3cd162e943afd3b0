/*
 * Exercises CRivClientHelper, logged in as alice, against the fixture's server. It covers queries
 * by var-bind list or parsed filter; inserts, updates, deletes and clears on model, event and auth
 * records; listeners for model, event and control notifications; and event resend. Failures show
 * up as a false return, as a returned code or as a CRivException, whose code assertCode checks.
 * Each test gets a fresh helper from login(), and the other helpers built for admin and dave share
 * the same client.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.TIBCO.rv.RvMsg;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.precision.PrecisionServer;

/** CRivClientHelper on model, event and auth records, its listeners and resend. */
class CRivClientHelperTest extends PrecisionFixture
{
    CRivClientHelper helper;

    @BeforeEach
    void login()
    {
        // The final false is used for every helper built in these tests.
        helper = new CRivClientHelper(client, "alice", "secret", false);
    }

    /**
     * Runs the call, requires it to throw CRivException and compares getRECode with the expected
     * code; a call that returns normally or throws something else fails the test.
     */
    static void assertCode(int code, Runnable call)
    {
        assertEquals(code, assertThrows(CRivException.class, call::run).getRECode());
    }

    @Test
    void modelRecords() throws Exception
    {
        // The fixture starts with three model rows; one insert and two deletes below leave two.
        assertEquals(3, helper.getRCHAllModelRecords().length);
        CRivRecord[] recs = helper.getRCHModelRecords(varBinds("EntityName", "core-switch"));
        assertEquals(2, recs[0].getRRValueOf("ObjectId").getRAIntValue());
        // A parsed filter works as a query too: ObjectId of at least 2 with a class other than
        // Switch leaves only the mail-server row.
        recs = helper.getRCHModelRecords(new CRivFilterParser().rfpParse("ObjectId >= 2 And ClassName <> 'Switch'"));
        assertEquals("mail-server", field(recs[0], "EntityName"));
        assertEquals(0, helper.getRCHModelRecords(varBinds("EntityName", "nothing")).length);

        // The embedded double quotes must survive the helper's query text, and the lookups below
        // read the name back unchanged.
        assertTrue(helper.rchInsertModelRecord(record("EntityName", "edge \"router\"", "ObjectId", 4)));
        // When ObjectId is present the row is found by it, so the mismatched EntityName "x" does
        // not prevent the update of object 4.
        assertTrue(helper.rchUpdateModelRecord(record("EntityName", "x", "ObjectId", 4), varBinds("ClassName", "Router")));
        assertEquals("Router", field(helper.getRCHModelRecords(varBinds("ObjectId", 4))[0], "ClassName"));
        // Without ObjectId the row is found by EntityName, and ObjectId itself can then be
        // changed, here from 4 to 5.
        assertTrue(helper.rchUpdateModelRecord(record("EntityName", "edge \"router\""), varBinds("ObjectId", 5)));
        assertEquals("edge \"router\"", field(helper.getRCHModelRecords(varBinds("ObjectId", 5))[0], "EntityName"));
        assertTrue(helper.rchDeleteModelRecord(record("EntityName", "edge \"router\"")));
        // Delete also locates by ObjectId, removing object 3 despite the wrong name.
        assertTrue(helper.rchDeleteModelRecord(record("EntityName", "x", "ObjectId", 3)));
        assertEquals(2, helper.getRCHAllModelRecords().length);

        // An empty change list gives false rather than an exception.
        assertFalse(helper.rchUpdateModelRecord(record("ObjectId", 1), new CRivVarBindList()));
        // An insert needs EntityName, and an update or delete needs EntityName or ObjectId;
        // without them the code is -220566.
        assertCode(-220566, () -> helper.rchInsertModelRecord(record("ObjectId", 9)));
        assertCode(-220566, () -> helper.rchUpdateModelRecord(record("ClassName", "Host"), varBinds("ObjectId", 9)));
        assertCode(-220566, () -> helper.rchDeleteModelRecord(record("ClassName", "Host")));
    }

    @Test
    void eventRecords() throws Exception
    {
        assertEquals(3, helper.getRCHAllEventRecords().length);
        // Two fixture events are assigned to alice; Severity above 2 and not acknowledged matches
        // only event 1.
        assertEquals(2, helper.getRCHEventRecords(varBinds("AssignedTo", "alice")).length);
        CRivRecord[] recs = helper.getRCHEventRecords(new CRivFilterParser().rfpParse("Severity > 2 And Acknowledged = 0"));
        assertEquals(1, recs.length);
        assertEquals(1, recs[0].getRRValueOf("EventId").getRAIntValue());

        CRivRecord event = record("EventId", 4, "EntityName", "hub", "ClassName", "Hub", "Severity", 4,
                                  "AssignedTo", "bob", "Acknowledged", 0, "EventGroupId", 3, "ActionType", 0);
        assertTrue(helper.rchInsertEventRecord(event));
        assertTrue(helper.rchUpdateEventRecord(event, varBinds("Acknowledged", 1, "AssignedTo", "alice")));
        recs = helper.getRCHEventRecords(varBinds("EventId", 4));
        assertEquals(1, recs[0].getRRValueOf("Acknowledged").getRAIntValue());
        assertEquals("alice", field(recs[0], "AssignedTo"));
        // A clear takes either the bare id or a record holding EventId; clearing events 4 and 1
        // leaves two of the original three.
        assertTrue(helper.rchClearEventRecord(4));
        assertTrue(helper.rchClearEventRecord(record("EventId", 1)));
        assertEquals(2, helper.getRCHAllEventRecords().length);

        // Removing any single one of these eight fields makes the insert fail with -220563, so
        // each of them is required.
        for (String name : Arrays.asList("EventId", "EntityName", "ClassName", "Severity", "AssignedTo",
                                         "Acknowledged", "EventGroupId", "ActionType")) {
            CRivRecord partial = new CRivRecord(event);
            partial.rrRemoveValue(name);
            assertCode(-220563, () -> helper.rchInsertEventRecord(partial));
        }
        // Update and clear need EventId; a record carrying only Severity gives -220566.
        assertCode(-220566, () -> helper.rchUpdateEventRecord(record("Severity", 1), varBinds("Severity", 2)));
        assertCode(-220566, () -> helper.rchClearEventRecord(record("Severity", 1)));
        // EventId given as a string instead of an integer gives -220562.
        assertCode(-220562, () -> helper.rchClearEventRecord(record("EventId", "2")));
    }

    @Test
    void authRecordsAndPermissions() throws Exception
    {
        assertEquals(4, helper.getRCHAuthUsers().length);
        assertEquals(2, helper.getRCHAuthProfiles().length);
        // These match the authority CRivAuthMgrTest finds for alice, and admin gets Reports.view
        // with an arbitrary password.
        assertTrue(helper.getRCHAuthPermission("Events", "clear"));
        assertFalse(helper.getRCHAuthPermission("Model", "edit"));
        assertFalse(helper.getRCHAuthPermission("Reports", "view"));
        assertTrue(new CRivClientHelper(client, "admin", "anything", false).getRCHAuthPermission("Reports", "view"));

        // A new profile that grants only Reports.view is given to a new user, and from then on
        // that profile alone decides the user's permissions.
        assertTrue(helper.rchInsertProfileRecord(record("m_ProfileID", "auditor")));
        CRivAtom perms = new CRivAtom(varBinds("Reports", new CRivAtom(varBinds("view", 1))));
        assertTrue(helper.rchUpdateProfileRecord(record("m_ProfileID", "auditor"), varBinds("m_Permissions", perms)));
        assertTrue(helper.rchInsertUserRecord(record("m_UserID", "dave", "m_Password", "pw", "m_ProfileID", "operator")));
        assertTrue(helper.rchUpdateUserRecord(record("m_UserID", "dave"), varBinds("m_ProfileID", "auditor")));
        CRivClientHelper dave = new CRivClientHelper(client, "dave", "pw", false);
        assertTrue(dave.getRCHAuthPermission("Reports", "view"));
        assertFalse(dave.getRCHAuthPermission("Events", "view"));
        // After dave and the profile are deleted, dave's helper throws -220566 and the user count
        // is back to four.
        assertTrue(helper.rchDeleteUserRecord(record("m_UserID", "dave")));
        assertTrue(helper.rchDeleteProfileRecord(record("m_ProfileID", "auditor")));
        assertEquals(4, helper.getRCHAuthUsers().length);
        assertCode(-220566, () -> dave.getRCHAuthPermission("Reports", "view"));
        // A user record without m_ProfileID is refused with the same code.
        assertCode(-220566, () -> helper.rchInsertUserRecord(record("m_UserID", "eve", "m_Password", "pw")));

        Records reply = new Records();
        // With a null query, rchQueryAuth replies with the login status of the given user; with a
        // query it replies with the selected rows.
        helper.rchQueryAuth(null, "bob", "bobpass", reply);
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_LOCKED, reply.next()[0].getRRValueOf("RivAuthUserStatus").getRAIntValue());
        helper.rchQueryAuth("select m_EmailAddress from auth.contactInfo where m_UserID = \"bob\";", "bob", "bobpass", reply);
        assertEquals("bob@example.com", field(reply.next()[0], "m_EmailAddress"));
    }

    @Test
    void listenersAndResend() throws Exception
    {
        // Each listener sees only its own kind of notification: a model insert, an event clear
        // reported with ActionType 2, and a state record.
        Records model = new Records();
        Records amos = new Records();
        Records ctrl = new Records();
        helper.rchAddModelListener(model);
        helper.rchAddAmosListener(amos);
        helper.rchAddCtrlListener(ctrl);
        helper.rchInsertModelRecord(record("EntityName", "hub"));
        assertEquals("hub", field(model.next()[0], "EntityName"));
        helper.rchClearEventRecord(3);
        CRivRecord cleared = amos.next()[0];
        assertEquals(3, cleared.getRRValueOf("EventId").getRAIntValue());
        assertEquals(2, cleared.getRRValueOf("ActionType").getRAIntValue());
        // The state record is packed the way the server packs its replies, with no error, and is
        // sent straight to the control state subject.
        RvMsg state = PrecisionServer.packets(Arrays.asList(record("State", "running")), CRivTransport.RT_NO_ERROR);
        client.rcSend(IRivSubjects.RIV_CTRL_STATE_SUBJ, state);
        assertEquals("running", field(ctrl.next()[0], "State"));

        // After removal the same three kinds of change are repeated, and none of them may reach
        // the queues.
        helper.rchRemoveModelListener(model);
        helper.rchRemoveAmosListener(amos);
        helper.rchRemoveCtrlListener(ctrl);
        helper.rchDeleteModelRecord(record("EntityName", "hub"));
        helper.rchClearEventRecord(2);
        client.rcSend(IRivSubjects.RIV_CTRL_STATE_SUBJ, state);
        // The pause gives any late notification time to arrive, since a queue that is empty at
        // once proves nothing.
        Thread.sleep(1500);
        assertTrue(model.m_Got.isEmpty() && amos.m_Got.isEmpty() && ctrl.m_Got.isEmpty());

        BlockingQueue<Object> traps = new LinkedBlockingQueue<>();
        // Listening on the trap subject captures the query that rchResendEvents sends for ids 4
        // and 5.
        client.rcAddService(PrecisionServer.TRAP_SUBJ, (s, r, d, l) -> traps.add(d));
        assertEquals(1, helper.rchResendEvents(new int[] {4, 5}));
        assertEquals("insert into system.missedTraps values ([4, 5]);", traps.poll(20, TimeUnit.SECONDS));
        // A null id array is reported as a return code, not as an exception.
        assertEquals(-220566, helper.rchResendEvents(null));
    }
}
