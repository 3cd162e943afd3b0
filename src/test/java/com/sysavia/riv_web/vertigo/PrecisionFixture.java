/*
 * Base for client tests: before each test it starts an Agent on an ephemeral port, a
 * PrecisionServer on that agent loading stubs/precision.oql, and a CRivClient session to the
 * agent, and it closes them in reverse order afterwards. Static helpers build records and var bind
 * lists from name/value pairs and poll for a condition, and Records queues what a record listener
 * receives so a test can wait for it.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.agent.Agent;
import stubs.precision.PrecisionServer;

/** Starts the agent stand-in and the Precision server stand-in on an ephemeral port, and a client. */
abstract class PrecisionFixture
{
    static final String DOMAIN = "test";

    Agent agent;
    PrecisionServer server;
    CRivClient client;

    @BeforeEach
    void startAll() throws Exception
    {
        // The agent starts first because both the server and the client need its port.
        agent = new Agent(0);
        agent.start();
        server = new PrecisionServer(DOMAIN, agent.port(), "stubs/precision.oql", System.out);
        client = new CRivClient(20000, DOMAIN);
        // rcInitSession must return 1, or the test fails before it runs.
        assertEquals(1, client.rcInitSession("127.0.0.1", agent.port()));
    }

    @AfterEach
    void stopAll() throws Exception
    {
        client.rcTerminateSession();
        server.close();
        agent.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 400 times at 50 ms, about 20 s, and then fails if the condition is still
        // false.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static CRivRecord record(Object... nameValues)
    {
        return new CRivRecord(varBinds(nameValues));
    }

    static CRivVarBindList varBinds(Object... nameValues)
    {
        CRivVarBindList list = new CRivVarBindList();
        // Arguments alternate name, value; a value that is neither a CRivAtom nor an Integer is
        // cast to String.
        for (int i = 0; i < nameValues.length; i += 2) {
            Object v = nameValues[i + 1];
            list.rvblPut(new CRivAtom((String) nameValues[i]),
                         v instanceof CRivAtom ? (CRivAtom) v
                         : v instanceof Integer ? new CRivAtom((Integer) v) : new CRivAtom((String) v));
        }
        return list;
    }

    static String field(CRivRecord rec, String name)
    {
        return rec.getRRValueOf(name).toString();
    }

    /** Collects what an IRivRecordListener is given. */
    static class Records implements IRivRecordListener
    {
        final BlockingQueue<CRivRecord[]> m_Got = new LinkedBlockingQueue<>();
        /**
         * Volatile, so a set made from another thread is seen by the test thread.
         */
        volatile boolean m_TimedOut;

        public void rrlRivRecordsReceived(CRivRecord[] records)
        {
            m_Got.add(records);
        }

        public void rrlTimeOutReceived()
        {
            m_TimedOut = true;
        }

        CRivRecord[] next() throws InterruptedException
        {
            // Waits up to 20 s for the next batch and fails if none comes.
            CRivRecord[] recs = m_Got.poll(20, TimeUnit.SECONDS);
            assertNotNull(recs);
            return recs;
        }
    }
}
