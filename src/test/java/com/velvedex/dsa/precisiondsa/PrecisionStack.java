/*
 * JUnit extension shared by the DSA test classes: the first class that uses it starts an Agent and
 * a PrecisionServer, writes a properties file pointing at the agent's port into a temporary base
 * directory and sets base.directory; JUnit then closes it after the last test. Static fields give
 * tests the port, the base directory and a connection for changes. change applies model updates
 * through that connection, capture collects standard output, and Listener queues feed events.
 */
package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.broker.api.EventFeedListener;
import com.velvedex.response.corbadsa.FieldValuePair;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import stubs.agent.Agent;
import stubs.precision.PrecisionServer;

/**
 * Starts the agent and Precision server stand-ins once for all tests of the JVM (the DSA reads its
 * settings once), with ${base.directory} holding the shipped precisiondsa.properties set to the agent's
 * port; stops them when all tests are done.
 */
public class PrecisionStack implements BeforeAllCallback, ExtensionContext.Store.CloseableResource {
    public static final String DOMAIN = "ACSONE";   // the domain the connection check uses
    public static final String ALL =
        "Subject = 'SYSAVIA.3.0.MODEL.QUERY' AND Query = 'select * from master.entityByName;'";
    /**
     * Public so that subprocesses can be started on the same base directory.
     */
    public static Path baseDir;
    static int port;
    private static PrecisionMediatorConnection changer;
    private Agent agent;
    private PrecisionServer server;

    /**
     * The root context's global store keeps one PrecisionStack per run; later classes find it
     * there, and as a CloseableResource it is closed when the root context closes.
     */
    public void beforeAll(ExtensionContext ctx) {
        ctx.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).getOrComputeIfAbsent(
            PrecisionStack.class, k -> start(), PrecisionStack.class);
    }

    private PrecisionStack start() {
        try {
            // A new instance holds the processes, while port, baseDir and changer are static and
            // shared by every instance.
            PrecisionStack stack = new PrecisionStack();
            stack.agent = new Agent(0);
            stack.agent.start();
            port = stack.agent.port();
            // Server output goes to a buffer that is never read, which keeps the test output
            // quiet.
            stack.server = new PrecisionServer(DOMAIN, port, "stubs/precision.oql", new PrintStream(new ByteArrayOutputStream()));
            baseDir = Files.createTempDirectory("precisiondsa");
            Path dir = Files.createDirectories(baseDir.resolve("dsa/precisiondsa"));
            String props = Files.readString(Paths.get("dsa/precisiondsa/precisiondsa.properties"));
            // Copies the shipped file from the working directory, with rvaport=7600 replaced by
            // the agent's port.
            Files.writeString(dir.resolve("precisiondsa.properties"), props.replace("rvaport=7600", "rvaport=" + port));
            // Must be set before the DSA first reads its settings.
            System.setProperty("base.directory", baseDir.toString());
            changer = new PrecisionMediatorConnection("" + port, "127.0.0.1", DOMAIN, 20000, "admin", "");
            return stack;
        } catch (Exception ex) {
            // getOrComputeIfAbsent takes no checked exceptions, so they are wrapped.
            throw new IllegalStateException(ex);
        }
    }

    public void close() throws Throwable {
        server.close();
        agent.close();
        // Reverse order deletes each file before the directory that holds it.
        Files.walk(baseDir).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    /** Makes a model change on the Precision server, as a client of it does. */
    public static void change(String oql) throws Exception {
        // Sends the OQL as a query on the model subject, so the server applies it and running
        // sources pass the change on.
        changer.getRecordsFromQuery("SYSAVIA.3.0.MODEL.QUERY", oql);
    }

    public static String capture(ThrowingRunnable r) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            // Restored even when the run throws, so later tests print normally.
            System.setOut(old);
            Debug.start(null);
        }
        return buf.toString();
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** An EventFeedListener in this process that queues each event as a map. */
    public static class Listener extends org.omg.CORBA.LocalObject implements EventFeedListener {
        public final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();

        /**
         * isNew is not used, and a field name seen twice keeps its last value.
         */
        public void rcvEvent(FieldValuePair[] pairs, boolean isNew) {
            Map<String, String> event = new LinkedHashMap<>();
            for (FieldValuePair p : pairs) {
                event.put(p.fieldName, p.value.dataValueString());
            }
            events.add(event);
        }

        public Map<String, String> next() throws InterruptedException {
            // Waits up to 60 s and fails with an AssertionError when no event comes.
            Map<String, String> event = events.poll(60, TimeUnit.SECONDS);
            if (event == null) {
                throw new AssertionError("no event");
            }
            return event;
        }
    }
}
