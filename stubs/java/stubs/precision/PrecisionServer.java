/*
 * Stand-in for the Precision server, which cannot be had here.
 *
 * It joins the messaging agent stand-in as a COM.TIBCO.rv client for one domain and keeps its
 * tables in memory, loaded from a data file of insert statements (stubs/precision.oql). On the
 * model, event and auth query subjects (+ "." + domain) it runs the OQL it receives on the master,
 * mojo and auth databases; where-clauses are evaluated against each record by CRivFilterParser and
 * CRivFilter. An auth request is a ROMP record: without RivAuthQuery it is a login, answered with
 * RivAuthUserStatus. Replies are RvMsgs of RvOpaque packets (28-byte header: sequence, last
 * sequence, error code; then one ROMP record). After each insert, update or delete the changed
 * records go out on the matching notify subject with ActionType 0 new, 1 update, 2 delete.
 * What arrives on the trap adaptor subject is printed.
 *
 * Usage: java stubs.precision.PrecisionServer <domain> [agent port, 7600] [data file, stubs/precision.oql]
 */
package stubs.precision;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvMsg;
import COM.TIBCO.rv.RvOpaque;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvSession;

import com.sysavia.riv_web.vertigo.CRivAtom;
import com.sysavia.riv_web.vertigo.CRivAuthMgr;
import com.sysavia.riv_web.vertigo.CRivCryptograph;
import com.sysavia.riv_web.vertigo.CRivFilter;
import com.sysavia.riv_web.vertigo.CRivFilterParser;
import com.sysavia.riv_web.vertigo.CRivRecord;
import com.sysavia.riv_web.vertigo.CRivTransport;
import com.sysavia.riv_web.vertigo.CRivVarBind;
import com.sysavia.riv_web.vertigo.CRivVarBindList;
import com.sysavia.riv_web.vertigo.IRivSubjects;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrecisionServer implements RvDataCallback
{
    public static final String TRAP_SUBJ = "SYSAVIA.3.0.DIST.AGNT.SidTrapAdaptor";

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern SELECT =
        Pattern.compile("select\\s+(.+?)\\s+from\\s+(\\w+)\\.(\\w+)(?:\\s+where\\s+(.+))?", FLAGS);
    private static final Pattern INSERT =
        Pattern.compile("insert\\s+into\\s+(\\w+)\\.(\\w+)\\s*\\(([^)]*)\\)\\s*values\\s*\\((.*)\\)", FLAGS);
    private static final Pattern UPDATE = Pattern.compile("update\\s+(\\w+)\\.(\\w+)\\s+set\\s+(.+)", FLAGS);
    private static final Pattern DELETE =
        Pattern.compile("delete\\s+from\\s+(\\w+)\\.(\\w+)(?:\\s+where\\s+(.+))?", FLAGS);

    private final String m_Domain;
    private final PrintStream m_Out;
    private final Map<String, List<CRivRecord>> m_Tables = new LinkedHashMap<>();
    private final CRivFilterParser m_Parser = new CRivFilterParser();
    private final RvSession m_Session;

    /** Loads the tables, joins the agent on 127.0.0.1:port and listens for the domain. */
    public PrecisionServer(String domain, int port, String dataFile, PrintStream out) throws Exception
    {
        m_Domain = domain;
        m_Out = out;
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                execute(line, null);
            }
        }
        m_Session = new RvSession("127.0.0.1", port);
        String[] subjects = { IRivSubjects.RIV_MODEL_QUERY_SUBJ, IRivSubjects.RIV_EVENT_QUERY_SUBJ,
                              IRivSubjects.RIV_AUTH_QUERY_SUBJ, TRAP_SUBJ };
        for (String subject : subjects) {
            m_Session.newListener(subject + "." + domain, this);
        }
        // an inbox round trip: once it is answered the agent holds the subscriptions above
        RvListener inbox = m_Session.newListener(this);
        inbox.subject();
        inbox.remove();
    }

    public void close() throws Exception
    {
        m_Session.term();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("usage: PrecisionServer <domain> [agent port] [data file]");
            System.exit(2);
        }
        new PrecisionServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 7600,
                            args.length > 2 ? args[2] : "stubs/precision.oql", System.out);
        System.out.println("Precision server stand-in serving domain " + args[0]);
        Thread.currentThread().join();
    }

    public void onData(String subject, RvSender replyTo, Object data, RvListener listener)
    {
        if (subject.startsWith(TRAP_SUBJ)) {
            m_Out.println(subject + ": " + data);
            return;
        }
        String db = subject.startsWith(IRivSubjects.RIV_MODEL_QUERY_SUBJ) ? "master"
                  : subject.startsWith(IRivSubjects.RIV_EVENT_QUERY_SUBJ) ? "mojo" : "auth";
        Result res;
        synchronized (this) {
            try {
                res = db.equals("auth") ? auth(((RvOpaque) data).contents) : execute(data.toString(), db);
            } catch (Failure f) {
                res = new Result(f.m_Code, -1);
            } catch (RuntimeException e) {
                res = new Result(CRivTransport.RT_INCORRECT_TYPE, -1);
            }
        }
        if (res.m_Error != CRivTransport.RT_NO_ERROR) {
            res.m_Text = data instanceof String ? (String) data : "auth request";
        }
        m_Out.println(subject + ": " + res.m_Text + " -> " + res.m_Records.size() + " record(s), error " + res.m_Error);
        try {
            if (replyTo != null) {
                replyTo.send(packets(res.m_Records, res.m_Error));
            }
            if (res.m_Action >= 0) {
                List<CRivRecord> changed = new ArrayList<>();
                for (CRivRecord rec : res.m_Records) {
                    CRivRecord copy = new CRivRecord(rec);
                    if (copy.setRRValueOf("ActionType", new CRivAtom(res.m_Action)) == null) {
                        copy.rrAddValue(new CRivAtom("ActionType"), new CRivAtom(res.m_Action));
                    }
                    changed.add(copy);
                }
                String notify = db.equals("master") ? IRivSubjects.RIV_MODEL_NOTIFY_SUBJ
                              : db.equals("mojo") ? IRivSubjects.RIV_EVENT_NOTIFY_SUBJ : IRivSubjects.RIV_AUTH_NOTIFY_SUBJ;
                m_Session.newSender(notify + "." + m_Domain).send(packets(changed, CRivTransport.RT_NO_ERROR));
            }
        } catch (Exception e) {
            System.err.println("PrecisionServer: " + e);
        }
    }

    /** One RvOpaque packet per record (a header-only packet when there is none), in one RvMsg. */
    public static RvMsg packets(List<CRivRecord> records, int error)
    {
        RvMsg msg = new RvMsg();
        int last = Math.max(records.size(), 1);
        for (int i = 0; i < last; i++) {
            byte[] romp = i < records.size() ? new CRivRecord(records.get(i)).rrEncode() : new byte[0];
            byte[] pkt = new byte[CRivTransport.SENT_PACKET_HEADER_LENGTH + romp.length];
            System.arraycopy(CRivTransport.getRTBytesForLong(i + 1, true), 0, pkt, 0, 8);
            System.arraycopy(CRivTransport.getRTBytesForLong(last, true), 0, pkt, 8, 8);
            System.arraycopy(CRivTransport.getRTBytesForInt(error, true), 0, pkt, 20, 4);
            System.arraycopy(romp, 0, pkt, CRivTransport.SENT_PACKET_HEADER_LENGTH, romp.length);
            msg.append("data", new RvOpaque(pkt));
        }
        return msg;
    }

    private Result auth(byte[] rompBytes)
    {
        CRivRecord req = new CRivRecord();
        req.rrDecode(rompBytes);
        CRivAtom user = req.getRRValueOf("RivAuthUserName");
        CRivAtom query = req.getRRValueOf("RivAuthQuery");
        if (query != null) {
            return execute(query.toString(), "auth");
        }
        CRivAtom pass = req.getRRValueOf("RivAuthPassword");
        CRivAtom locked;
        int status = CRivAuthMgr.RIV_AUTH_USRSTAT_AUTHORISED;
        CRivRecord userRec = find("auth.users", "m_UserID", user);
        if (userRec == null) {
            status = CRivAuthMgr.RIV_AUTH_USRSTAT_UNKNOWN;
        } else if (userRec.getRRValueOf("m_Password") == null || pass == null
                   || !CRivCryptograph.rcCryptOneWay(userRec.getRRValueOf("m_Password").toString()).equals(pass.toString())) {
            status = CRivAuthMgr.RIV_AUTH_USRSTAT_BADPASS;
        } else if ((locked = userRec.getRRValueOf("m_Locked")) != null && locked.getRAType() == 0
                   && locked.getRAIntValue() != 0) {
            status = CRivAuthMgr.RIV_AUTH_USRSTAT_LOCKED;
        } else if (find("auth.profiles", "m_ProfileID", userRec.getRRValueOf("m_ProfileID")) == null) {
            status = CRivAuthMgr.RIV_AUTH_USRSTAT_NOPROFILE;
        }
        Result res = new Result(CRivTransport.RT_NO_ERROR, -1);
        res.m_Text = "login of " + user + ": status " + status;
        CRivRecord reply = new CRivRecord();
        reply.rrAddValue(new CRivAtom("RivAuthUserStatus"), new CRivAtom(status));
        res.m_Records.add(reply);
        return res;
    }

    private CRivRecord find(String table, String field, CRivAtom value)
    {
        for (CRivRecord rec : m_Tables.getOrDefault(table, new ArrayList<>())) {
            CRivAtom v = rec.getRRValueOf(field);
            if (value != null && v != null && v.toString().equals(value.toString())) {
                return rec;
            }
        }
        return null;
    }

    /** Runs one statement on database db; a null db (loading the data file) creates tables. */
    private Result execute(String oql, String db)
    {
        String text = oql.trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        Matcher m;
        Result res;
        if ((m = SELECT.matcher(text)).matches()) {
            List<CRivRecord> table = table(m.group(2), m.group(3), db);
            res = new Result(CRivTransport.RT_NO_ERROR, -1);
            String[] fields = m.group(1).trim().equals("*") ? new String[0] : m.group(1).split(",");
            for (String field : fields) {
                if (!hasField(table, field.trim())) {
                    throw new Failure(CRivTransport.RT_CLM_NOT_THERE);
                }
            }
            for (CRivRecord rec : matching(table, m.group(4))) {
                CRivRecord out = fields.length == 0 ? new CRivRecord(rec) : new CRivRecord();
                for (String field : fields) {
                    CRivVarBind vb = rec.getRRValuePairOf(field.trim());
                    if (vb != null) {
                        out.rrAddValue(new CRivVarBind(vb));
                    }
                }
                res.m_Records.add(out);
            }
        } else if ((m = INSERT.matcher(text)).matches()) {
            if (db == null) {
                m_Tables.putIfAbsent(m.group(1) + "." + m.group(2), new ArrayList<>());
            }
            List<CRivRecord> table = table(m.group(1), m.group(2), db);
            String[] names = m.group(3).split(",");
            Values values = new Values(m.group(4));
            CRivRecord rec = new CRivRecord();
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    values.expect(',');
                }
                rec.rrAddValue(new CRivAtom(names[i].trim()), values.value());
            }
            values.expectEnd();
            table.add(rec);
            res = new Result(CRivTransport.RT_NO_ERROR, 0);
            res.m_Records.add(rec);
        } else if ((m = UPDATE.matcher(text)).matches()) {
            List<CRivRecord> table = table(m.group(1), m.group(2), db);
            Values set = new Values(m.group(3));
            CRivVarBindList changes = new CRivVarBindList();
            do {
                String name = set.name();
                set.expect('=');
                changes.rvblAddElement(new CRivVarBind(new CRivAtom(name), set.value()));
            } while (set.next(','));
            res = new Result(CRivTransport.RT_NO_ERROR, 1);
            for (CRivRecord rec : matching(table, set.where())) {
                for (int i = 0; i < changes.getRVBLSize(); i++) {
                    CRivVarBind vb = changes.getRVBLElementAt(i);
                    if (rec.setRRValueOf(vb.getRVBName(), vb.getRVBValue()) == null) {
                        rec.rrAddValue(new CRivVarBind(vb));
                    }
                }
                res.m_Records.add(rec);
            }
        } else if ((m = DELETE.matcher(text)).matches()) {
            List<CRivRecord> table = table(m.group(1), m.group(2), db);
            res = new Result(CRivTransport.RT_NO_ERROR, 2);
            res.m_Records.addAll(matching(table, m.group(3)));
            table.removeAll(res.m_Records);
        } else {
            throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
        }
        if (res.m_Records.isEmpty()) {
            throw new Failure(CRivTransport.RT_SEARCH_FAILED);
        }
        res.m_Text = text;
        return res;
    }

    private List<CRivRecord> table(String dbName, String name, String db)
    {
        boolean dbThere = false;
        for (String t : m_Tables.keySet()) {
            dbThere |= t.startsWith(dbName + ".");
        }
        if (!dbThere || (db != null && !db.equals(dbName))) {
            throw new Failure(CRivTransport.RT_DB_NOT_THERE);
        }
        List<CRivRecord> table = m_Tables.get(dbName + "." + name);
        if (table == null) {
            throw new Failure(CRivTransport.RT_TBL_NOT_THERE);
        }
        return table;
    }

    private static boolean hasField(List<CRivRecord> table, String field)
    {
        for (CRivRecord rec : table) {
            if (rec.getRRValuePairOf(field) != null) {
                return true;
            }
        }
        return false;
    }

    private List<CRivRecord> matching(List<CRivRecord> table, String where)
    {
        CRivFilter filter = null;
        if (where != null) {
            try {
                filter = m_Parser.rfpParse(where.trim());
            } catch (Exception e) {
                throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
            }
        }
        List<CRivRecord> found = new ArrayList<>();
        for (CRivRecord rec : table) {
            boolean match = filter == null;
            try {
                match = match || filter.rfEvalFilter(rec);
            } catch (RuntimeException e) {
                // a record without the field does not match
            }
            if (match) {
                found.add(rec);
            }
        }
        return found;
    }

    private static class Result
    {
        int m_Error;
        int m_Action;
        String m_Text = "";
        List<CRivRecord> m_Records = new ArrayList<>();

        Result(int error, int action)
        {
            m_Error = error;
            m_Action = action;
        }
    }

    private static class Failure extends RuntimeException
    {
        final int m_Code;

        Failure(int code)
        {
            super("error " + code);
            m_Code = code;
        }
    }

    /** Reads OQL values: "string" or 'string', numbers, [list] and {name = value, ...} objects. */
    private static class Values
    {
        private final String m_Text;
        private int m_Pos;

        Values(String text)
        {
            m_Text = text;
        }

        private char peek()
        {
            while (m_Pos < m_Text.length() && Character.isWhitespace(m_Text.charAt(m_Pos))) {
                m_Pos++;
            }
            return m_Pos < m_Text.length() ? m_Text.charAt(m_Pos) : 0;
        }

        boolean next(char c)
        {
            if (peek() == c) {
                m_Pos++;
                return true;
            }
            return false;
        }

        void expect(char c)
        {
            if (!next(c)) {
                throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
            }
        }

        void expectEnd()
        {
            if (peek() != 0) {
                throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
            }
        }

        /** The rest after the keyword where. */
        String where()
        {
            peek();
            if (!m_Text.regionMatches(true, m_Pos, "where", 0, 5)) {
                throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
            }
            return m_Text.substring(m_Pos + 5);
        }

        String name()
        {
            peek();
            int start = m_Pos;
            while (m_Pos < m_Text.length() && (Character.isLetterOrDigit(m_Text.charAt(m_Pos)) || m_Text.charAt(m_Pos) == '_')) {
                m_Pos++;
            }
            if (start == m_Pos) {
                throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
            }
            return m_Text.substring(start, m_Pos);
        }

        CRivAtom value()
        {
            char c = peek();
            if (c == '"' || c == '\'') {
                StringBuilder s = new StringBuilder();
                for (m_Pos++; m_Pos < m_Text.length() && m_Text.charAt(m_Pos) != c; m_Pos++) {
                    if (m_Text.charAt(m_Pos) == '\\') {
                        m_Pos++;
                    }
                    s.append(m_Text.charAt(m_Pos));
                }
                expect(c);
                return new CRivAtom(s.toString());
            }
            if (next('[')) {
                Vector list = new Vector();
                if (!next(']')) {
                    do {
                        list.addElement(value());
                    } while (next(','));
                    expect(']');
                }
                return new CRivAtom(list);
            }
            if (next('{')) {
                CRivVarBindList obj = new CRivVarBindList();
                if (!next('}')) {
                    do {
                        String name = name();
                        expect('=');
                        obj.rvblAddElement(new CRivVarBind(new CRivAtom(name), value()));
                    } while (next(','));
                    expect('}');
                }
                return new CRivAtom(obj);
            }
            int start = m_Pos;
            while (m_Pos < m_Text.length() && "+-0123456789.eE".indexOf(m_Text.charAt(m_Pos)) >= 0) {
                m_Pos++;
            }
            String num = m_Text.substring(start, m_Pos);
            try {
                if (num.matches("[-+]?\\d+")) {
                    long l = Long.parseLong(num);
                    return l == (int) l ? new CRivAtom((int) l) : new CRivAtom(l);
                }
                return new CRivAtom(Float.parseFloat(num));
            } catch (NumberFormatException e) {
                throw new Failure(CRivTransport.RT_INCORRECT_TYPE);
            }
        }
    }
}
