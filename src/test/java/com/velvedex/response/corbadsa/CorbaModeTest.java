/*
 * Starts a naming service and a PrecisionMediator server as separate JVMs once for the class, then
 * checks their registration output, a mediator start with no reachable naming service, bags
 * reached through the naming service or an IOR file giving what direct mode gives, and a listener
 * over CORBA receiving model changes. The mediator subprocess reads the properties the shared
 * stack wrote, so PrecisionStack must start before startServers; JUnit runs extension before-all
 * callbacks before BeforeAll methods.
 */
package com.velvedex.response.corbadsa;

import static com.velvedex.dsa.precisiondsa.PrecisionStack.ALL;
import static com.velvedex.dsa.precisiondsa.PrecisionStack.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvedex.common.datasource.CorbaMediatorDataSource;
import com.velvedex.common.datasource.DirectMediatorDataSource;
import com.velvedex.dsa.precisiondsa.PrecisionStack;
import com.velvedex.response.common.RespException;

import example.PrecisionDsaExample;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The naming service and the mediator server as the README starts them, and CorbaDSABag over CORBA. */
@ExtendWith(PrecisionStack.class)
class CorbaModeTest {
    static Server ns;
    static Server mediator;
    static String nsPort;

    /** A java subprocess on this classpath, its output kept. */
    static class Server {
        final Process process;
        /**
         * StringBuffer, because the reader thread appends while the test thread reads.
         */
        final StringBuffer out = new StringBuffer();

        Server(String... args) throws Exception {
            // Runs the same java binary with this JVM's classpath; the two -D options set ORB
            // behaviour for the child.
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
                "-Dcom.sun.corba.ee.transport.ORBTCPConnectTimeouts=100:3000:100:1000",
                "-cp", System.getProperty("java.class.path")));
            cmd.addAll(Arrays.asList(args));
            // Standard error is merged into the output so that await sees both.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = r.readLine()) != null; ) {
                        out.append(line).append('\n');
                    }
                } catch (Exception ex) {
                    // the process ended
                }
            });
            // Daemon, so a reader that is still blocked does not keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        String await(String text) throws InterruptedException {
            // Polls up to 1200 times at 100 ms, about 120 s, and stops early if the process has
            // ended; it then fails unless the text was seen.
            for (int i = 0; i < 1200 && out.indexOf(text) < 0 && process.isAlive(); i++) {
                Thread.sleep(100);
            }
            assertTrue(out.indexOf(text) >= 0, out.toString());
            return out.toString();
        }

        void stop() throws InterruptedException {
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
        }
    }

    static String freePort() throws Exception {
        // The socket is closed before the port is returned, so a subprocess can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return "" + s.getLocalPort();
        }
    }

    @BeforeAll
    static void startServers() throws Exception {
        nsPort = freePort();
        // The naming service must be ready before the mediator starts, since the mediator
        // registers with it.
        ns = new Server("com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer", "-ORBInitialPort", nsPort);
        ns.await("Ready.");
        // The last three arguments are the context and the names the mediator binds,
        // dsatest.Mediator and dsatest.Source, as the next test shows.
        mediator = new Server("-Dorg.omg.CORBA.ORBInitialPort=" + nsPort,
            "-Dbase.directory=" + PrecisionStack.baseDir, "com.velvedex.dsa.precisiondsa.PrecisionMediator",
            "dsatest", "Mediator", "Source");
        mediator.await("Mediator IOR: ");
        // Points this JVM's ORB clients at the same naming service.
        System.setProperty("org.omg.CORBA.ORBInitialPort", nsPort);
    }

    @AfterAll
    static void stopServers() throws Exception {
        mediator.stop();
        ns.stop();
    }

    @Test
    void serverBindsMediatorAndSourceAndSaysWhere() throws Exception {
        String out = mediator.await("Registered dsatest.Mediator");
        assertTrue(out.contains("Registered dsatest.Source in Naming service"), out);
    }

    @Test
    void serverWithoutNamingServiceFails() throws Exception {
        // The ORB is pointed at a free port where no naming service listens.
        Server lonely = new Server("-Dorg.omg.CORBA.ORBInitialPort=" + freePort(),
            "-Dbase.directory=" + PrecisionStack.baseDir, "com.velvedex.dsa.precisiondsa.PrecisionMediator");
        try {
            // The process must exit on its own within 120 s with status 1 before its message is
            // checked.
            assertTrue(lonely.process.waitFor(120, TimeUnit.SECONDS));
            assertEquals(1, lonely.process.exitValue());
            lonely.await("PrecisionMediator: Could not initialize connection to Naming service. "
                + "Please check that NS is actually running.");
        } finally {
            lonely.stop();
        }
    }

    @Test
    void bagThroughNamingServiceGivesWhatDirectModeGives() throws Exception {
        // One bag reaches the mediator by host, port, context and name through the naming service,
        // and the other loads it in process; both must list the same three nodes.
        CorbaDSABag bag = PrecisionDsaExample.setUpType("PrecisionNs", 201,
            new CorbaMediatorDataSource("127.0.0.1", nsPort, "dsatest", "Mediator", null), 0);
        CorbaDSABag direct = PrecisionDsaExample.setUpType("PrecisionDirectToo", 202,
            new DirectMediatorDataSource(PrecisionDsaExample.MEDIATOR_CLASS), 0);
        List<String> names = CorbaDSABagTest.names(CorbaDSABagTest.list(bag.enumerateAllOrgNodes(ALL)));
        assertEquals(3, names.size());
        assertEquals(CorbaDSABagTest.names(CorbaDSABagTest.list(direct.enumerateAllOrgNodes(ALL))), names);
        assertEquals(0, bag.getTotalNumOrgNodes());
        assertEquals("Precision", bag.getCorbaTypeInfo().typeName);
    }

    @Test
    void bagThroughIorFile(@TempDir Path dir) throws Exception {
        String out = mediator.await("Mediator IOR: ");
        Path ior = dir.resolve("mediator.ior");
        // 14 is the length of "Mediator IOR: ", and the rest of that line is the IOR, written to
        // the file with a line end.
        Files.writeString(ior, out.substring(out.indexOf("Mediator IOR: ") + 14).split("\n")[0] + "\n");
        // Only the IOR file is given, so the bag finds the mediator without the naming service.
        CorbaDSABag bag = PrecisionDsaExample.setUpType("PrecisionIor", 203,
            new CorbaMediatorDataSource(null, null, null, null, ior.toString()), 0);
        assertEquals(3, CorbaDSABagTest.list(bag.enumerateAllOrgNodes(ALL)).size());
        CorbaDSABag unset = PrecisionDsaExample.setUpType("PrecisionUnset", 204,
            new CorbaMediatorDataSource("127.0.0.1", nsPort, null, null, null), 0);
        // With host and port but no context, name or IOR file, enumerating fails with IEC-29837.
        RespException ex = assertThrows(RespException.class, () -> unset.enumerateAllOrgNodes(ALL));
        assertTrue(ex.getMessage().contains("IEC-29837"), ex.getMessage());
    }

    @Test
    void listenerOverCorbaReceivesModelChanges() throws Exception {
        PrecisionStack.Listener events = new PrecisionStack.Listener();
        // Forwards each event to a queue so the test can wait for it.
        PrecisionDsaExample example = new PrecisionDsaExample(System.out) {
            public void rcvEvent(FieldValuePair[] pairs, boolean isNew) {
                events.rcvEvent(pairs, isNew);
            }
        };
        // Registers with the Source object bound under dsatest, using the ORB that
        // CorbaUtil.initOrb returns.
        example.listenOverCorba(CorbaUtil.initOrb(), "dsatest", "Source");
        change("insert into master.entityByName (EntityName, ObjectId, ClassName) values (\"web\", 5, \"Host\");");
        Map<String, String> event = events.next();
        assertEquals("REC_NEW", event.get("ActionName"));
        assertEquals("web", event.get("EntityName"));
        // Deleting web restores the three model records that other tests count.
        change("delete from master.entityByName where EntityName = \"web\";");
        assertEquals("REC_DELETE", events.next().get("ActionName"));
    }
}
