/*
 * Tests the Precision DSA mediator against the shared stack: the connection check program's output
 * with and without an agent, the one type the mediator offers, org node data from model queries
 * and their filter rules, query timeouts, event feed sources handing model changes to listeners,
 * and the source's check thread recovering a lost connection. Queries go through a direct-mode bag
 * and are flattened to field maps, so results compare as plain maps.
 */
package com.velvedex.dsa.precisiondsa;

import static com.velvedex.dsa.precisiondsa.PrecisionStack.ALL;
import static com.velvedex.dsa.precisiondsa.PrecisionStack.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvedex.common.util.Debug;
import com.velvedex.response.common.RespException;
import com.velvedex.response.corbadsa.CorbaBagIfc;
import com.velvedex.response.corbadsa.CorbaOrgNodeData;
import com.velvedex.response.corbadsa.CorbaTypeInfo;
import com.velvedex.response.corbadsa.CorbaTypeManagerPackage.CorbaDataTypeManagerException;
import com.velvedex.response.corbadsa.FieldConstraints;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(PrecisionStack.class)
class PrecisionMediatorTest {
    /**
     * The single pattern * asks for every field.
     */
    static final FieldConstraints ALL_FIELDS = new FieldConstraints(new String[] {"*"});

    @Test
    void connectionCheckPrintsTheModelRecordsAndCreatesTheSource() throws Exception {
        // Runs the connection check against the shared agent's port and keeps what it prints.
        String out = PrecisionStack.capture(() ->
            PrecisionMediatorConnection.main(new String[] {"127.0.0.1", "" + PrecisionStack.port}));
        assertTrue(out.contains("There are 1 records in query"), out);
        // The model record's address and class name appear single-quoted.
        assertTrue(out.contains("'172.16.1.251'") && out.contains("'Router'"), out);
        assertTrue(out.contains("Created the event feed source"), out);
    }

    @Test
    void connectionCheckWithoutAgentReportsTheFailure() throws Exception {
        // Binding port 0 and then closing the socket gives a port with nothing listening on it.
        int free;
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        String out = PrecisionStack.capture(() ->
            PrecisionMediatorConnection.main(new String[] {"127.0.0.1", "" + free}));
        assertTrue(out.contains("Could not open a Rendezvous session"), out);
        assertFalse(out.contains("Created the event feed source"), out);
    }

    @Test
    void mediatorOffersThePrecisionTypeOnly() throws Exception {
        // Outside direct mode the mediator needs an ORB, so asking for the bag fails until
        // setDirectMode(true) is called.
        PrecisionMediator mediator = new PrecisionMediator();
        CorbaTypeInfo[] infos = mediator.getCorbaTypeInfos();
        assertEquals(1, infos.length);
        assertEquals("Precision", infos[0].typeName);
        CorbaDataTypeManagerException noOrb =
            assertThrows(CorbaDataTypeManagerException.class, () -> mediator.getCorbaBagForType("Precision"));
        assertTrue(noOrb.errorMessage.contains("ORB has not bee initialized"), noOrb.errorMessage);
        mediator.setDirectMode(true);
        assertNotNull(mediator.getCorbaBagForType("Precision"));
        CorbaDataTypeManagerException unknown =
            assertThrows(CorbaDataTypeManagerException.class, () -> mediator.getCorbaBagForType("Other"));
        assertEquals("Type not implemented by this Corba DSA: Other", unknown.errorMessage);
    }

    @Test
    void connectionIsKeptWhileItAnswers() throws Exception {
        // Two calls return the same connection object while the server keeps answering.
        assertSame(PrecisionMediator.getPrecisionConnection(), PrecisionMediator.getPrecisionConnection());
    }

    /**
     * A fresh mediator in direct mode, so no ORB is needed.
     */
    static CorbaBagIfc bag() throws Exception {
        PrecisionMediator mediator = new PrecisionMediator();
        mediator.setDirectMode(true);
        return mediator.getCorbaBagForType("Precision");
    }

    /**
     * Turns each org node into a map from field name to string value, kept in field order.
     */
    static List<Map<String, String>> nodes(String filter, FieldConstraints fields) throws Exception {
        List<Map<String, String>> nodes = new ArrayList<>();
        for (CorbaOrgNodeData d : bag().getOrgNodeDatasFromFilter(filter, fields)) {
            Map<String, String> node = new LinkedHashMap<>();
            for (int i = 0; i < d.fields.length; i++) {
                node.put(d.fields[i].fieldName, d.fields[i].value.dataValueString());
            }
            nodes.add(node);
        }
        return nodes;
    }

    @Test
    void modelQueryGivesOneOrgNodePerRecord() throws Exception {
        List<Map<String, String>> nodes = nodes(ALL, ALL_FIELDS);
        assertEquals(3, nodes.size());
        // FieldNames joins the record's field names with ##, and ErrorString is empty on success.
        assertEquals(Map.of("ErrorString", "", "EntityName", "core-switch", "ObjectId", "2", "ClassName", "Switch",
            "FieldNames", "EntityName##ObjectId##ClassName"), nodes.get(1));
        // a quoted value may hold AND; only the fields asked for come back
        assertEquals(List.of(Map.of("EntityName", "core-switch")), nodes("Subject = 'SYSAVIA.3.0.MODEL.QUERY' AND Query = "
            + "'select * from master.entityByName where ClassName = \"Switch\" AND ObjectId = 2;'",
            new FieldConstraints(new String[] {"EntityName"})));
    }

    @Test
    void filterRulesAndFailingQueries() throws Exception {
        // A filter holding only a Timeout still returns the three records, while an empty filter
        // returns none.
        assertEquals(3, nodes("Timeout = '20000'", ALL_FIELDS).size());
        assertEquals(0, nodes("", ALL_FIELDS).size());
        // nobody serves that subject: the query fails once the Timeout (not the 100 s latency) is over
        long start = System.currentTimeMillis();
        List<Map<String, String>> failed = nodes("Subject = 'SYSAVIA.3.0.NOBODY.QUERY' AND "
            + "Query = 'select * from master.entityByName;' AND Timeout = '2000'", ALL_FIELDS);
        // The 50 s bound lies far above the 2 s Timeout and well below 100 s, so only the Timeout
        // can end the query in time.
        assertTrue(System.currentTimeMillis() - start < 50000);
        // A failed query comes back as a single node whose ErrorString holds the exception text.
        assertEquals(1, failed.size());
        assertEquals("com.velvedex.response.common.RespException: Query Error: Error: The query timed out",
            failed.get(0).get("ErrorString"));
    }

    @Test
    void queryTimingOutBeforeTheCallerWaitsStillFails() throws Exception {
        PrecisionMediatorConnection conn = PrecisionMediator.getPrecisionConnection();
        // DEBUG is switched on so the connection logs the line the slow stream waits on; its old
        // value is restored in finally.
        boolean verbose = PrecisionDsaDebug.DEBUG;
        PrecisionDsaDebug.DEBUG = true;
        // a slow log holds the caller after sending until the query's timeout is over
        Debug.start(new PrintStream(OutputStream.nullOutputStream()) {
            public void println(Object line) {
                if ("Sent the query to Precision".equals(line)) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        try {
            // The query's 1000 ms timeout is over before the 2 s sleep ends, and the call must
            // still throw rather than wait; the 30 s limit ends the test if it hangs.
            RespException timedOut = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(RespException.class,
                () -> conn.getRecordsFromQuery("SYSAVIA.3.0.NOBODY.QUERY", "select * from master.entityByName;", 1000)));
            assertEquals("Query Error: Error: The query timed out", timedOut.getMessage());
        } finally {
            PrecisionDsaDebug.DEBUG = verbose;
            Debug.start(null);
        }
    }

    @Test
    void runningSourceHandsModelChangesToItsListeners() throws Exception {
        PrecisionEventFeedSource source = new PrecisionEventFeedSource();
        PrecisionStack.Listener a = new PrecisionStack.Listener();
        PrecisionStack.Listener b = new PrecisionStack.Listener();
        // Each listener registers under its own name, which is used later to stop one of them.
        source.registerEventFeedListener(a, "a", "");
        source.registerEventFeedListener(b, "b", "");
        change("insert into master.entityByName (EntityName, ObjectId, ClassName) values (\"db-server\", 4, \"Host\");");
        source.setRunning(true);
        change("update master.entityByName set ClassName = \"Database\" where EntityName = \"db-server\";");
        // the insert made while the source was not running was dropped
        Map<String, String> update = a.next();
        // An update arrives as REC_UPDATE with ActionType 1 and the full record, and both
        // listeners get an equal map.
        assertEquals(Map.of("ActionName", "REC_UPDATE", "EntityName", "db-server", "ObjectId", "4",
            "ClassName", "Database", "ActionType", "1",
            "FieldNames", "EntityName##ObjectId##ClassName##ActionType"), update);
        assertEquals(update, b.next());
        // Stopping a by name removes it, so the later changes reach only b.
        source.listenerStoppedMessage("a");
        change("delete from master.entityByName where EntityName = \"db-server\";");
        assertEquals("REC_DELETE", b.next().get("ActionName"));
        change("insert into master.entityByName (EntityName, ObjectId, ClassName) values (\"db-server\", 4, \"Host\");");
        assertEquals("REC_NEW", b.next().get("ActionName"));
        // Deleting the row again leaves the model with the three records that other tests count.
        change("delete from master.entityByName where EntityName = \"db-server\";");
        assertEquals("REC_DELETE", b.next().get("ActionName"));
        // a got only the update, which a.next() above already took.
        assertTrue(a.events.isEmpty(), a.events.toString());
    }

    @Test
    void checkThreadGoesOnCheckingAfterAFailedCheck() throws Exception {
        PrecisionEventFeedSource source = new PrecisionEventFeedSource();
        source._mediatorConnection = null;   // as a failed reconnection leaves it: the next check fails
        // Waits up to 300 times at 100 ms, about 30 s, for the check thread to set a new
        // connection.
        for (int i = 0; i < 300 && source._mediatorConnection == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(source._mediatorConnection);
        // After up to 2 s the thread must still be alive, so the failed check did not end it.
        source.status.join(2000);
        assertTrue(source.status.isAlive());
    }
}
