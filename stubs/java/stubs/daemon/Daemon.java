/*
 * Stand-in for the messaging daemon and its native client library, which the machines lack (see
 * README, "Stand-ins in stubs/"). stubs/native/daemon.c forwards each native method of
 * RvdSessionImp, RvdCmSessionImp, RvFtMember and RvFtMonitor to the static methods here, and holds
 * this class's natives, which call back into listeners and fault-tolerance events. One daemon serves
 * all sessions of the JVM: subscriptions by subject within a service ('*' matches one element,
 * '>' the rest), certified sends numbered per sender and kept in a ledger until every registered
 * listener has confirmed (a session's ledger file gives them back when it is opened again), queues
 * that hand each message to one member, and fault-tolerance groups.
 * A Fault thrown here reaches the caller as an RvException with the Fault's code.
 */
package stubs.daemon;

import COM.TIBCO.rv.RvCmReviewCallback;
import COM.TIBCO.rv.RvCmSession;
import COM.TIBCO.rv.RvDatum;
import COM.TIBCO.rv.RvException;
import COM.TIBCO.rv.RvMsg;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class Daemon {

    /** An error the C side rethrows as an RvException carrying code. */
    public static final class Fault extends RuntimeException {
        public final int code;

        Fault(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    private static final class Sub {
        Object imp, listener;
        String subject;
        boolean cm;
        long picked;
    }

    private static final class Cm {
        String name, ledger, relay;
        boolean named, queue, connected = true;
        int seq;
        int[] settings = {0, 0, 1, 1}; // accept time, complete time, listener weight, listener tasks
        final Map<Integer, Item> items = new TreeMap<>();
        final Map<String, Set<String>> registered = new HashMap<>(); // subject -> listener names
        final Set<String> disallowed = new HashSet<>();
    }

    private static final class Item {
        String subject, reply;
        Object data;
        int seq;
        long expires;
        final Set<String> pending = new HashSet<>();
    }

    /** A certified message a queue member holds until it confirms the queue's number. */
    private static final class Taken {
        Object listener;
        String sender;
        int seq;
    }

    private static final class Member {
        Object event, imp;
        String group;
        int weight, goal, preparation;
        boolean active, monitor;
    }

    private static final Map<Object, String> services = new IdentityHashMap<>();
    private static final List<Sub> subs = new ArrayList<>();
    private static final Map<Object, Cm> cms = new IdentityHashMap<>();
    private static final Map<String, Map<Integer, Taken>> queues = new HashMap<>();
    private static final List<Member> ft = new ArrayList<>();
    private static final Map<String, Integer> activeCounts = new HashMap<>();
    private static final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private static final long boot = System.currentTimeMillis();
    private static int inboxes, taken;
    private static long picks;

    private Daemon() {
    }

    // Calls into COM.TIBCO.rv (stubs/native/daemon.c); they only queue the event.
    private static native void deliver(Object listener, String subject, String reply, Object data);

    private static native void deliverCm(Object listener, String subject, String reply, Object data,
                                         String sender, int seq);

    private static native void tell(Object event, int value);

    /** The dispatch loop: routes published messages in the order they were sent. */
    static void run() throws InterruptedException {
        while (true) {
            Runnable job = jobs.take();
            synchronized (Daemon.class) {
                try {
                    job.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a daemon on this host is accepted: a daemon parameter that names any other host, such
     * as tcp:otherhost:7500, ends in a Fault, whereas Rendezvous would try to reach the daemon on
     * that host.
     */
    static synchronized void open(Object imp, String service, String daemon) {
        if (daemon != null)
            for (String part : daemon.split(":"))
                if (!part.isEmpty() && !part.equals("tcp") && !part.matches("\\d+")
                    && !part.equals("localhost") && !part.equals("127.0.0.1"))
                    throw new Fault("Daemon not found: " + daemon, 18);
        services.put(imp, service == null || service.isEmpty() ? "7500" : service);
    }

    static synchronized String listen(Object imp, Object listener, String subject, boolean cm) {
        if (subject == null)
            subject = "_INBOX." + Long.toHexString(boot) + "." + ++inboxes;
        else
            check(subject, true);
        Sub s = new Sub();
        s.imp = imp;
        s.listener = listener;
        s.subject = subject;
        s.cm = cm;
        subs.add(s);
        Cm c = cms.get(imp);
        if (cm && c != null && !c.queue)
            redeliver(c, s, null);
        return subject;
    }

    static synchronized void send(Object imp, String subject, String reply, Object msg, boolean wrapped) {
        check(subject, false);
        Object data = wrapped ? ((RvMsg) msg).get("data") : msg;
        String service = services.get(imp);
        jobs.add(() -> route(service, subject, reply, data, null, null));
    }

    static synchronized void close(Object listener) {
        subs.removeIf(s -> s.listener == listener);
    }

    static synchronized void term(Object imp) {
        Cm c = cms.remove(imp);
        if (c != null && c.ledger != null)
            try {
                write(c);
            } catch (Fault f) {
                f.printStackTrace();
            }
        subs.removeIf(s -> s.imp == imp);
        services.remove(imp);
        Set<String> groups = new HashSet<>();
        for (Member m : ft)
            if (m.imp == imp)
                groups.add(m.group);
        ft.removeIf(m -> m.imp == imp);
        for (String g : groups)
            elect(g);
    }

    // Certified messaging and queues

    static synchronized void cmOpen(Object imp, String name, String ledger, String relay, boolean queue) {
        if (cms.containsKey(imp))
            throw new Fault("Session already enabled", 2033);
        if (queue && (name == null || name.isEmpty()))
            throw new Fault("A queue needs a name", 2004);
        Cm c = new Cm();
        c.named = name != null;
        c.name = c.named ? name : "_CM." + Long.toHexString(boot) + "." + ++inboxes;
        c.ledger = ledger;
        c.relay = relay;
        c.queue = queue;
        if (ledger != null && new File(ledger).exists()) // a restart: take back the unconfirmed items
            for (RvMsg m : read(ledger)) {
                Item i = new Item();
                i.subject = (String) m.get("subject");
                i.seq = (Integer) m.get("seqno");
                i.reply = (String) m.get("reply");
                i.data = m.get("data");
                i.expires = Long.MAX_VALUE;
                for (Enumeration e = ((RvMsg) m.get("listeners")).elements(); e.hasMoreElements(); )
                    i.pending.add((String) ((RvDatum) e.nextElement()).data);
                c.items.put(i.seq, i);
                c.seq = Math.max(c.seq, i.seq);
            }
        cms.put(imp, c);
        for (Sub s : subs) {
            Cm to = cms.get(s.imp);
            if (s.cm && to != null && !to.queue)
                redeliver(to, s, c);
        }
    }

    static synchronized int sendCertified(Object imp, String subject, String inbox, Object msg, long limit,
                                          boolean wrapped) {
        Cm from = enabled(imp);
        check(subject, false);
        String service = services.get(imp);
        Item item = new Item();
        item.seq = ++from.seq;
        item.subject = subject;
        item.reply = inbox;
        item.data = wrapped ? ((RvMsg) msg).get("data") : msg;
        item.expires = limit > 0 ? System.currentTimeMillis() + limit * 1000 : Long.MAX_VALUE;
        Set<String> names = from.registered.computeIfAbsent(subject, k -> new HashSet<>());
        for (Sub s : subs) {
            Cm c = cms.get(s.imp);
            if (s.cm && c != null && c.named && service.equals(services.get(s.imp))
                && matches(s.subject, subject) && !from.disallowed.contains(c.name))
                names.add(c.name);
        }
        item.pending.addAll(names);
        if (!item.pending.isEmpty())
            from.items.put(item.seq, item);
        jobs.add(() -> route(service, subject, inbox, item.data, from, item));
        return item.seq;
    }

    static synchronized void confirm(Object imp, String sender, int seq) {
        Cm c = cms.get(imp);
        if (c == null)
            return;
        if (sender == null) { // a queue member confirms the queue's number
            Taken t = queues.getOrDefault(c.name, new HashMap<>()).remove(seq);
            if (t == null)
                return;
            sender = t.sender;
            seq = t.seq;
        }
        for (Cm o : cms.values())
            if (sender.equals(o.name)) {
                Item item = o.items.get(seq);
                if (item != null && item.pending.remove(c.name) && item.pending.isEmpty())
                    o.items.remove(seq);
            }
    }

    static synchronized void allow(Object imp, String name, boolean allow) {
        Cm c = enabled(imp);
        if (allow)
            c.disallowed.remove(name);
        else {
            c.disallowed.add(name);
            forget(c, null, name);
        }
    }

    static synchronized void addListener(Object imp, String subject, String name, boolean add) {
        Cm c = enabled(imp);
        if (add)
            c.registered.computeIfAbsent(subject, k -> new HashSet<>()).add(name);
        else
            forget(c, subject, name);
    }

    /** Calls cb for each ledger item until it returns true; the named ledger file if not this session's. */
    static void review(Object imp, String ledger, RvCmReviewCallback cb, Object closure, RvCmSession session) {
        List<RvMsg> items;
        synchronized (Daemon.class) {
            Cm c = enabled(imp);
            items = ledger == null || ledger.equals(c.ledger) ? ledger(c) : read(ledger);
        }
        for (RvMsg m : items)
            if (cb.onLedgerItem((String) m.get("subject"), m, session, closure))
                break;
    }

    static synchronized void sync(Object imp) {
        Cm c = enabled(imp);
        if (c.ledger != null)
            write(c);
    }

    static synchronized void set(Object imp, int which, int value) {
        enabled(imp).settings[which] = value;
    }

    static synchronized int get(Object imp, int which) {
        return enabled(imp).settings[which];
    }

    static synchronized void relay(Object imp, boolean connect) {
        Cm c = enabled(imp);
        if (c.relay == null)
            throw new Fault("No relay agent for this session", 2003);
        if (connect && !c.connected) {
            c.connected = true;
            for (Sub s : subs)
                if (s.imp == imp && s.cm)
                    redeliver(c, s, null);
        }
        c.connected = connect;
    }

    // Fault tolerance

    static synchronized void ftJoin(Object imp, Object member, String group, int weight, int goal,
                                    int preparation) {
        if (group == null || group.isEmpty() || goal < 1 || weight < 1)
            throw new Fault("Bad fault-tolerance argument", 3003);
        Member m = new Member();
        m.event = member;
        m.imp = imp;
        m.group = group;
        m.weight = weight;
        m.goal = goal;
        m.preparation = preparation;
        ft.add(m);
        elect(group);
    }

    static synchronized void ftWatch(Object imp, Object monitor, String group) {
        if (group == null || group.isEmpty())
            throw new Fault("Bad fault-tolerance argument", 3003);
        Member m = new Member();
        m.event = monitor;
        m.imp = imp;
        m.group = group;
        m.monitor = true;
        ft.add(m);
        tell(monitor, activeCounts.getOrDefault(group, 0));
    }

    static synchronized void ftWeight(Object member, int weight) {
        if (weight < 1)
            throw new Fault("Bad fault-tolerance weight", 3003);
        for (Member m : ft)
            if (m.event == member) {
                m.weight = weight;
                elect(m.group);
            }
    }

    static synchronized void ftLeave(Object event) {
        for (Member m : new ArrayList<>(ft))
            if (m.event == event) {
                ft.remove(m);
                elect(m.group);
            }
    }

    // Inner workings, called with the daemon's lock held

    /** Activates the heaviest members up to the heaviest member's active goal. */
    private static void elect(String group) {
        List<Member> ms = new ArrayList<>();
        for (Member m : ft)
            if (!m.monitor && m.group.equals(group))
                ms.add(m);
        ms.sort((a, b) -> b.weight - a.weight); // stable: earlier members first among equals
        int goal = ms.isEmpty() ? 0 : Math.min(ms.get(0).goal, ms.size());
        for (int i = goal; i < ms.size(); i++)
            if (ms.get(i).active) {
                ms.get(i).active = false;
                tell(ms.get(i).event, 3);
            }
        // Activation happens at once, in the same call that changed the group. Prepare and
        // activate go out together, with no heartbeats, no missed-heartbeat detection and no
        // activation or preparation interval waited out. Rendezvous fault tolerance, by contrast,
        // acts only after heartbeats are missed and its configured intervals have passed.
        for (Member m : ms.subList(0, goal))
            if (!m.active) {
                m.active = true;
                if (m.preparation > 0)
                    tell(m.event, 1);
                tell(m.event, 2);
            }
        Integer old = activeCounts.put(group, goal);
        if (old == null || old != goal)
            for (Member m : ft)
                if (m.monitor && m.group.equals(group))
                    tell(m.event, goal);
    }

    private static void route(String service, String subject, String reply, Object data, Cm from, Item item) {
        Map<String, List<Sub>> pools = new HashMap<>();
        for (Sub s : subs) {
            if (!service.equals(services.get(s.imp)) || !matches(s.subject, subject))
                continue;
            Cm c = cms.get(s.imp);
            if (!s.cm)
                deliver(s.listener, subject, reply, data);
            else if (c != null && c.queue)
                pools.computeIfAbsent(c.name, k -> new ArrayList<>()).add(s);
            else if (c != null && !c.connected)
                continue; // off its relay agent: certified items wait in the ledger, see relay()
            else if (item == null || c != null && from.disallowed.contains(c.name))
                deliverCm(s.listener, subject, reply, data, null, 0);
            else
                deliverCm(s.listener, subject, reply, data, from.name, item.seq);
        }
        for (Map.Entry<String, List<Sub>> pool : pools.entrySet()) {
            Map<Integer, Taken> open = queues.computeIfAbsent(pool.getKey(), k -> new HashMap<>());
            Sub best = null;
            for (Sub s : pool.getValue())
                if (best == null || rank(s, open) < rank(best, open))
                    best = s;
            best.picked = ++picks;
            int number = 0;
            if (item != null) {
                Taken t = new Taken();
                t.listener = best.listener;
                t.sender = from.name;
                t.seq = item.seq;
                open.put(number = ++taken, t);
            }
            deliverCm(best.listener, subject, reply, data, null, number);
        }
    }

    /** Queue order: heavier listener weight, then fewer unconfirmed messages, then longest idle. */
    private static double rank(Sub s, Map<Integer, Taken> open) {
        // The listener tasks setting (settings[3]) is stored by set() but never read here. A
        // member is therefore picked no matter how many unconfirmed messages it already holds,
        // unlike Rendezvous distributed queues, where a worker's task count caps how many messages
        // it is given at once.
        int held = 0;
        for (Taken t : open.values())
            if (t.listener == s.listener)
                held++;
        return -cms.get(s.imp).settings[2] * 1e12 + held * 1e9 + s.picked;
    }

    /** Sends s the items it has not confirmed, of one sender or (sender null) of all. */
    private static void redeliver(Cm c, Sub s, Cm sender) {
        if (!c.named || !c.connected)
            return;
        for (Cm from : sender == null ? cms.values() : List.of(sender))
            for (Item i : from.items.values())
                if (i.pending.contains(c.name) && matches(s.subject, i.subject))
                    jobs.add(() -> deliverCm(s.listener, i.subject, i.reply, i.data, from.name, i.seq));
    }

    private static void forget(Cm c, String subject, String name) {
        for (Map.Entry<String, Set<String>> e : c.registered.entrySet())
            if (subject == null || subject.equals(e.getKey()))
                e.getValue().remove(name);
        c.items.values().removeIf(i -> (subject == null || subject.equals(i.subject))
                                  && i.pending.remove(name) && i.pending.isEmpty());
    }

    private static Cm enabled(Object imp) {
        Cm c = cms.get(imp);
        if (c == null)
            throw new Fault("Session not enabled", 2032);
        return c;
    }

    private static List<RvMsg> ledger(Cm c) {
        long now = System.currentTimeMillis();
        c.items.values().removeIf(i -> i.expires < now);
        List<RvMsg> list = new ArrayList<>();
        for (Item i : c.items.values()) {
            RvMsg m = new RvMsg();
            m.append("subject", i.subject);
            m.append("seqno", i.seq);
            if (i.reply != null)
                m.append("reply", i.reply);
            m.append("data", i.data);
            RvMsg names = new RvMsg(); // the listeners that have not confirmed
            for (String n : i.pending)
                names.append("listener", n);
            m.append("listeners", names);
            list.add(m);
        }
        return list;
    }

    private static void write(Cm c) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(c.ledger)))) {
            for (RvMsg m : ledger(c))
                RvMsg.writeMsg(out, m);
        } catch (IOException | RvException e) {
            throw new Fault("Cannot write ledger file " + c.ledger + ": " + e.getMessage(), 2036);
        }
    }

    private static List<RvMsg> read(String file) {
        List<RvMsg> list = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true)
                list.add(RvMsg.readMsg(in));
        } catch (EOFException e) {
            return list;
        } catch (IOException e) {
            throw new Fault("Cannot read ledger file " + file + ": " + e.getMessage(), 2036);
        } catch (RvException e) {
            throw new Fault("Corrupt ledger file " + file, 2040);
        }
    }

    private static void check(String subject, boolean listen) {
        boolean ok = subject != null && !subject.isEmpty();
        if (ok)
            for (String e : subject.split("\\.", -1))
                ok &= !e.isEmpty() && (listen || !e.equals("*") && !e.equals(">"));
        if (!ok)
            throw new Fault("Invalid subject: " + subject, 21);
    }

    public static boolean matches(String pattern, String subject) {
        String[] p = pattern.split("\\."), s = subject.split("\\.");
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals(">"))
                return s.length > i;
            if (i >= s.length || !p[i].equals("*") && !p[i].equals(s[i]))
                return false;
        }
        return p.length == s.length;
    }
}
