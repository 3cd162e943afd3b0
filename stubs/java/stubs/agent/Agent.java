/*
 * Stand-in for the messaging agent (the program that the sessions of both messaging client packages
 * connect to), written from what those clients send and expect. One TCP port serves both:
 * - framed messages (RvMsg.writeMsg/readMsg) on a kept-open connection;
 * - HTTP POSTs from RvaHttpTunnel: the body is one frame or empty, "/" starts a session and "/<id>"
 *   continues it, and the response is one frame holding the session's waiting messages as fields.
 * Messages: I (init), J (join a subject), L (inbox), S (send), R (request), C (close a lid),
 * T (end). Messages carrying "mid" are answered with V (reqid, sts=0, ret). Data goes out as D to
 * every listener whose subject matches the message subject as the daemon stand-in matches it ('*'
 * one element, '>' the rest), with that listener's lid.
 * Start: stubs/rva -listen tcp:PORT (or java stubs.agent.Agent -listen tcp:PORT).
 */
package stubs.agent;

import COM.TIBCO.rv.RvException;
import COM.TIBCO.rv.RvMsg;
import stubs.daemon.Daemon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public class Agent extends Thread {

    private final ServerSocket server;
    private final Vector listeners = new Vector();   // {Conn, subject, lid}
    private final Hashtable tunnels = new Hashtable(); // session id -> Conn
    private final Vector sockets = new Vector();
    private int nextId;

    public Agent(int port) throws IOException {
        super("agent");
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        int port = 7600;
        for (String a : args)
            if (a.startsWith("tcp:")) port = Integer.parseInt(a.substring(4));
        new Agent(port).start();
    }

    public void run() {
        try {
            while (true) {
                Socket s = server.accept();
                new Thread(() -> serve(s), "agent connection").start();
            }
        } catch (IOException e) {
            // server socket closed
        }
    }

    /** Stops listening and drops every connection. */
    public void close() throws IOException {
        server.close();
        for (Object s : sockets.toArray()) ((Socket) s).close();
    }

    private void serve(Socket s) {
        Conn c = null;
        try {
            sockets.add(s);
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(4);
            String head = new String(in.readNBytes(4), StandardCharsets.ISO_8859_1);
            in.reset();
            if (head.equals("POST")) {
                http(in, s.getOutputStream());
                return;
            }
            c = new Conn(s.getOutputStream());
            DataInputStream din = new DataInputStream(in);
            while (handle(c, RvMsg.readMsg(din)));
        } catch (IOException | RvException e) {
            // connection ended
        } finally {
            if (c != null) drop(c);
            sockets.remove(s);
            try { s.close(); } catch (IOException e) { }
        }
    }

    private void http(InputStream in, OutputStream out) throws IOException, RvException {
        String line = readLine(in), path = line.split(" ")[1];
        int len = 0;
        while (!(line = readLine(in)).isEmpty())
            if (line.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(line.substring(15).trim());
        byte[] body = in.readNBytes(len);
        Conn c = path.equals("/") ? new Conn(null) : (Conn) tunnels.get(path.substring(1));
        if (c == null) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        if (len > 0 && !handle(c, RvMsg.readMsg(new DataInputStream(new ByteArrayInputStream(body)))))
            drop(c);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        RvMsg.writeMsg(new DataOutputStream(b), c.take());
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + b.size()
                   + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        b.writeTo(out);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) throw new IOException("end of request");
            if (ch != '\r') sb.append((char) ch);
        }
        return sb.toString();
    }

    /** Handles one client message; false after T. */
    private boolean handle(Conn c, RvMsg m) {
        String type = (String) m.get("mtype");
        Object lid = m.get("lid"), ret = null;
        if ("I".equals(type)) {
            ret = c.id;
        } else if ("J".equals(type)) {
            listeners.add(new Object[] {c, m.get("sub"), lid});
        } else if ("L".equals(type) || "R".equals(type)) {
            ret = "_INBOX." + c.id + "." + lid;
            listeners.add(new Object[] {c, ret, lid});
        } else if ("C".equals(type)) {
            for (Object o : listeners.toArray())
                if (((Object[]) o)[0] == c && ((Object[]) o)[2].equals(lid)) listeners.remove(o);
        } else if ("T".equals(type)) {
            return false;
        }
        if (m.get("mid") != null) {
            RvMsg v = new RvMsg();
            v.append("mtype", "V");
            v.append("reqid", m.get("mid"));
            v.append("sts", 0);
            if (ret != null) v.append("ret", ret);
            c.send(v);
        }
        if ("S".equals(type))
            deliver((String) m.get("sub"), (String) m.get("reply"), m.get("data"));
        else if ("R".equals(type))
            deliver((String) m.get("sub"), (String) ret, m.get("data"));
        return true;
    }

    private void deliver(String sub, String reply, Object data) {
        for (Object o : listeners.toArray()) {
            Object[] l = (Object[]) o;
            if (!Daemon.matches((String) l[1], sub)) continue;
            RvMsg d = new RvMsg();
            d.append("mtype", "D");
            d.append("sub", sub);
            if (reply != null) d.append("reply", reply);
            d.append("data", data);
            d.append("lid", l[2]);
            ((Conn) l[0]).send(d);
        }
    }

    private void drop(Conn c) {
        tunnels.remove(c.id);
        for (Object o : listeners.toArray())
            if (((Object[]) o)[0] == c) listeners.remove(o);
    }

    /** A client: a socket to write frames to, or (out == null) a tunnel session whose messages wait for its next POST. */
    private class Conn {
        final String id;
        final DataOutputStream out;
        final Vector waiting = new Vector();

        Conn(OutputStream o) {
            synchronized (Agent.this) {
                id = String.valueOf(++nextId);
            }
            out = o == null ? null : new DataOutputStream(new BufferedOutputStream(o));
            if (o == null) tunnels.put(id, this);
        }

        synchronized void send(RvMsg m) {
            if (out == null) {
                waiting.add(m);
                return;
            }
            try {
                RvMsg.writeMsg(out, m);
                out.flush();
            } catch (IOException | RvException e) {
                // the reading side notices the end
            }
        }

        synchronized RvMsg take() {
            RvMsg all = new RvMsg();
            for (Object m : waiting) all.append("m", m);
            waiting.clear();
            return all;
        }
    }
}
