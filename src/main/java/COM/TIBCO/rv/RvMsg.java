package COM.TIBCO.rv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * The Rendezvous Msg object allows a programmer to package data in a structured format.
 * Applications must adhere to messages formatted in this fashion in order to
 * communicate successfully using Rendezvous. RvMsgs may be serialized over a network.
 * This class contains all of the methods necessary to
 * build RvMsgs and pack them for transmission. <p>
 *
 * This class allows the developer to build a message using Java types and convert
 * these types into network formatted represenations that may be understood
 * by other TIBCO applications.<p>
 *
 * This class allows developers to build fields in a message in any order. A field
 * name may be appended more than once; lookups by name return the first value
 * stored under that name. <p>
 *
 */
public class RvMsg implements RvConstants, RvErrors {

    private static final float INITIAL_LOAD = (float)0.75;
    private static String CHAR_ENCODING;

    static {
        CHAR_ENCODING = "UTF8";
        try {
            String ce = System.getProperty("rv.encoding");
            if (ce != null) {
                if (ce.equals("none")) {
                    CHAR_ENCODING = null;
                } else {
                    CHAR_ENCODING = ce;
                }
            }
        } catch (SecurityException e) { /* ignore */ }
    }

    protected Hashtable msgHash;
    protected Vector msgVec;
    protected byte[] wireBuffer;
    private char[] stringTemp;

    /**
     *
     * Constructs an empty Rendezvous message with no fields.
     *
     */
    public RvMsg() { }

    private void checkVector() {
        if (msgVec != null)
            return;
        msgVec = new Vector();
        if (wireBuffer == null)
            return;
        ByteArrayInputStream bais;
        DataInputStream dis;
        bais = new ByteArrayInputStream(wireBuffer);
        dis = new DataInputStream(bais);
        try {
            boolean more;
            do {
                String name = readName(dis);
                int type = dis.readByte();
                more = true;
                switch (type) {
                    case RVMSG_BOOLEAN: // boolean
                        if (readNumber(dis, RVMSG_INT).intValue() != 0)
                            addField(name, new Boolean(true));
                        else
                            addField(name, new Boolean(false));
                        break;
                    case RVMSG_INT: // signed integer
                    case RVMSG_UINT: // unsigned integer
                    case RVMSG_REAL: // floating point
                        addField(name, readNumber(dis, type));
                        break;
                    case RVMSG_OPAQUE: // opaque
                        addField(name, readOpaque(dis));
                        break;
                    case RVMSG_DATETIME: // date/time
                        addField(name, readDateTime(dis));
                        break;
                    case RVMSG_IPDATA: // IP address
                        addField(name, readInetAddress(dis));
                        break;
                    case RVMSG_RVMSG: // nested message
                        dis.readByte(); // skip length marker
                        addField(name, readMsg(dis));
                        break;
                    case RVMSG_STRING: // string
                        addField(name, readString(dis));
                        break;
                    case RVMSG_SUBJECT: // subject
                        addField(name, readSubject(dis));
                        break;
                    case RVMSG_ENCRYPTED: // encrypted
                        addField(name, readEncrypted(dis));
                        break;
                    default: // a type not handled here: skip its data by its encoded size
                        dis.skipBytes(readVariableLength(dis));
                        continue;
                }
            } while (more);
        } catch (EOFException eofe) { } catch (IOException ioe) {
            msgVec = new Vector();
        } catch (RvException rve) {
            msgVec = new Vector();
        }
        wireBuffer = null;
        stringTemp = null;
    }

    private void checkHash() {
        if (msgHash != null) return;
        checkVector();
        msgHash = new Hashtable((int) (msgVec.size() / 0.75 + 1), INITIAL_LOAD);
        Enumeration fields = msgVec.elements();
        while (fields.hasMoreElements()) {
            RvDatum datum = (RvDatum) fields.nextElement();
            if (!msgHash.containsKey(datum.name))
                msgHash.put(datum.name, datum.data);
        }
    }

    private void addField(String name, Object value) {
        msgVec.addElement(new RvDatum(name, value));
        if (msgHash != null && !msgHash.containsKey(name))
            msgHash.put(name, value);
    }

    /**
     * append is a generic routine for adding a field to the RvMsg.
     * It takes a field name by which the data maybe identified, and an
     * object representing the value to be added to the RvMsg.
     * The supported field types are: String, Byte, Short,
     * Integer, Long, Float, Double, Boolean, RvOpaque, RvEncrypted, Date,
     * InetAddress (IPv4 only, the form the wire carries) and RvMsg.
     * A name containing '.' appends the field to the nested RvMsg named by
     * the part before the first '.'.
     * This method returns <code>true</code> if a field is successfully appended. 
     * @param name the name to assign to the field
     * @param value the object value to assign to the field
     * @return <code>true</code> if the field was successfully added.
     *
     */
    public synchronized boolean append(String name, Object value) {
        if (isValidData(value)) {
            checkVector();
            int i = name.indexOf('.');
            if (i >= 0) {
                String s = name.substring(0, i);
                Object nested;
                if (!msgVec.isEmpty() &&
                        ((RvDatum) msgVec.lastElement()).name.equals(s))
                    nested = ((RvDatum) msgVec.lastElement()).data;
                else
                    nested = get(s);
                if (nested instanceof RvMsg)
                    return ((RvMsg) nested).append(name.substring(i + 1), value);
                return false;
            } else {
                addField(name, value);
                return true;
            }
        } else
            return false;
    }

    /**
     * Adds an opaque byte field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new RvOpaque(value)) and returns the boolean
     * result of that call.  See also the RvOpaque and RvEncrypted objects.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, byte[] value) {
        return append(name, new RvOpaque(value));
    }

    /**
     * Adds a boolean field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Boolean(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, boolean value) {
        return append(name, new Boolean(value));
    }

    /**
     * Adds a byte field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Byte(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, byte value) {
        return append(name, new Byte(value));
    }

    /**
     * Adds a short field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Short(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, short value) {
        return append(name, new Short(value));
    }

    /**
     * Adds an integer field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Integer(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, int value) {
        return append(name, new Integer(value));
    }

    /**
     * Adds a long field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Long(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, long value) {
        return append(name, new Long(value));
    }

    /**
     * Adds a float field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Float(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, float value) {
        return append(name, new Float(value));
    }

    /**
     * Adds a double field to the RvMsg with the specified
     * field name.  This is a convenience method that calls
     * append(name, new Double(<code>value</code>)) and returns
     * the boolean result of that call.
     * @param name the name to assign to the field
     * @param value the value of the field
     *
     */
    public boolean append(String name, double value) {
        return append(name, new Double(value));
    }

    /**
     *
     * Returns the value of a field stored under the specified name in the RvMsg.
     * A name containing '.' is looked up in the nested RvMsg named by the part
     * before the first '.'. This method returns null if no element
     * exists by the given field name.
     * @param name the name of the field
     * @see RvOpaque
     * @return Object the value of the specified field
     *
     */
    public synchronized Object get (String name) {
        checkHash();
        Object value = msgHash.get(name);
        if (value != null)
            return value;
        int i = name.indexOf('.');
        if (i >= 0) try {
            Object nested = get(name.substring(0, i));
            if (nested instanceof RvMsg)
                return ((RvMsg) nested).get(name.substring(i + 1));
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
        return null;
    }

    /**
     *
     * This method returns a java.util.Enumeration for the fields stored in
     * this RvMsg.
     *
     */
    public synchronized Enumeration elements() {
        checkVector();
        Vector cloneVec = new Vector(msgVec.size());
        Enumeration fields = msgVec.elements();
        while (fields.hasMoreElements()) {
            RvDatum datum = (RvDatum) fields.nextElement();
            cloneVec.addElement(new RvDatum(datum.name, datum.data));
        }
        return cloneVec.elements();
    }

    /**
     * Returns the number of fields in this Msg.
     * @return int the number of fields
     *
     */
    public final synchronized int size() {
        checkVector();
        return msgVec.size();
    }

    /**
     * Returns a human readable representation of this message.
     * @return String a String representation of this object
     *
     */
    public synchronized String toString() {
        checkVector();
        StringBuffer output = new StringBuffer("{ ");
        Enumeration fields = msgVec.elements();
        while (fields.hasMoreElements()) {
            RvDatum datum = (RvDatum) fields.nextElement();
            output.append(datum.name);
            output.append("=");
            output.append(datum.data.toString());
            if (fields.hasMoreElements())
                output.append(", ");
        }
        output.append(" }");
        return output.toString();
    }

    RvMsg(byte[] buffer) throws RvException {
        wireBuffer = buffer;
    }

    final synchronized byte[] toByteArray() throws RvException {
        if (wireBuffer != null)
            return wireBuffer;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        checkVector();
        Enumeration e = msgVec.elements();
        try {
            while (e.hasMoreElements()) {
                RvDatum fld = (RvDatum) e.nextElement();
                String s = fld.name;
                Object o = fld.data;
                writeName(dos, s);
                if (o instanceof String)
                    writeString(dos, (String) o);
                else if (o instanceof Number)
                    writeNumber(dos, (Number) o);
                else if (o instanceof Boolean)
                    writeBoolean(dos, (Boolean) o);
                else if (o instanceof RvMsg) {
                    dos.writeByte(RVMSG_RVMSG);
                    dos.writeByte(LONG_SIZE);
                    writeMsg(dos, (RvMsg) o);
                } else if (o instanceof RvOpaque)
                    writeOpaque(dos, (RvOpaque) o);
                else if (o instanceof RvEncrypted)
                    writeEncrypted(dos, (RvEncrypted) o);
                else if (o instanceof Date)
                    writeDateTime(dos, (Date) o);
                else if (o instanceof InetAddress)
                    writeInetAddress(dos, (InetAddress) o);
                else
                    System.out.println("Error writing byte array for message, unrecognized class "
                        + o.getClass().getName());
            }
        } catch (IOException ioe) {
            System.out.println("Caught IOException trying to build wire message...");
            ioe.printStackTrace();
        }
        wireBuffer = baos.toByteArray();
        msgVec = null;
        msgHash = null;
        stringTemp = null;
        return wireBuffer;
    }

    private final String readName(DataInputStream dis)
            throws IOException, EOFException { // field name
        int len = dis.readUnsignedByte();
        if (len > 0) {
            byte[] buf = new byte[len];
            dis.readFully(buf, 0, len);
            if (len > 0)
                return bytesToString(buf);
        }
        return new String();
    }

    private final void writeName(DataOutputStream dos, String value)
            throws IOException, RvException {
        byte[] name = stringToBytes(value);
        if (name.length > 0xFE)
            throw new RvException("Field name too long.", RV_INVALID_FIELD_NAME);
        dos.writeByte(name.length);
        dos.write(name);
    }

    private final String readSubject(DataInputStream dis)
            throws IOException, EOFException { // subject
        readVariableLength(dis);
        int nels = dis.readUnsignedByte();
        String subject;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < nels; i++) {
            subject = readSubjectPart(dis);
            if (buffer.length() > 0)
                buffer.append(".");
            buffer.append(subject);
        }
        return buffer.toString();
    }

    private final String readSubjectPart(DataInputStream dis)
            throws IOException, EOFException { // part of subject
        int len = dis.readUnsignedByte();
        if (len > 1) {
            byte buf[] = new byte[--len];
            dis.readFully(buf, 0, len);
            if (len > 0)
                return bytesToString(buf);
        }
        return new String();
    }

    private final String readString(DataInputStream dis)
            throws IOException, EOFException {
        int len = readVariableLength(dis);
        if (len > 0) {
            byte buf[] = readBytes(dis, len);
            if (len > 0)
                return bytesToString(buf);
        }
        return new String();
    }

    private final void writeString(DataOutputStream dos, String value)
            throws IOException {
        byte[] val = stringToBytes(value);
        dos.writeByte(RVMSG_STRING);
        writeVariableLength(dos, val.length);
        dos.write(val);
    }

    private final Number readNumber(DataInputStream dis, int type)
            throws IOException, EOFException {
        int len = dis.readByte();
        switch(type) {
            case RVMSG_INT: // signed integer
                switch(len) {
                    case 1:
                        return new Byte(dis.readByte());
                    case 2:
                        return new Short(dis.readShort());
                    case 4:
                        return new Integer(dis.readInt());
                    case 8:
                        return new Long(dis.readLong());
                    default:
                        return null;
                }
            case RVMSG_UINT: // unsigned integer
                switch(len) {
                    case 1:
                        return new Short((short) dis.readUnsignedByte());
                    case 2:
                        return new Integer(dis.readUnsignedShort());
                    case 4: {
                        long val = (long) dis.readInt();
                        if (val < 0)
                            val += 0x100000000L;
                        return new Long(val);
                    }
                    case 8:
                        return new Long(dis.readLong());
                    default:
                        return null;
                }
            case RVMSG_REAL: // floating point
                switch(len) {
                    case 4:
                        return new Float(dis.readFloat());
                    case 8:
                        return new Double(dis.readDouble());
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    private final void writeNumber(DataOutputStream dos, Number value)
            throws IOException {
        if (value instanceof Byte) {
            dos.writeByte(RVMSG_INT);
            dos.writeByte(1);
            dos.writeByte(((Byte) value).byteValue());
        } else if (value instanceof Short) {
            dos.writeByte(RVMSG_INT);
            dos.writeByte(2);
            dos.writeShort(((Short) value).shortValue());
        } else if (value instanceof Integer) {
            dos.writeByte(RVMSG_INT);
            dos.writeByte(4);
            dos.writeInt(value.intValue());
        } else if (value instanceof Long) {
            dos.writeByte(RVMSG_INT);
            dos.writeByte(8);
            dos.writeLong(value.longValue());
        } else if (value instanceof Float) {
            dos.writeByte(RVMSG_REAL);
            dos.writeByte(4);
            dos.writeFloat(value.floatValue());
        } else { // Double, and any other Number class, as a 64-bit real
            dos.writeByte(RVMSG_REAL);
            dos.writeByte(8);
            dos.writeDouble(value.doubleValue());
        }
    }

    private final void writeBoolean(DataOutputStream dos, Boolean value)
            throws IOException {
        dos.writeByte(RVMSG_BOOLEAN);
        dos.writeByte(1);
        dos.writeByte(value.booleanValue() ? 1 : 0);
    }

    public static final RvMsg readMsg(DataInputStream dis)
            throws IOException, EOFException, RvException {
        int size = dis.readInt(),
        magic = dis.readInt();
        byte[] buffer = null;
        size -= 8; // the size includes the 8 byte header already read
        if (magic == RVMSG_MAGIC) { // normal message
            buffer = readBytes(dis, size);
            return new RvMsg(buffer);
        } else
            throw new RvException("Invalid Message Header", RV_INVALID_MESSAGE);
    }

    static final RvMsg readMsg(byte[] bytes)
            throws IOException, EOFException, RvException {
        return readMsg(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    public static final void writeMsg(DataOutputStream dos, RvMsg msg)
            throws IOException, RvException {
        try {
            byte[] wire = msg.toByteArray();
            dos.writeInt(wire.length + 8); // length of msg
            dos.writeInt(RVMSG_MAGIC); // magic
            dos.write(wire, 0, wire.length);
        } catch (NullPointerException e) {
            throw new RvException("Connection to Rendezvous Agent has been terminated.");
        }
    }

    static final byte[] writeMsg(RvMsg msg) throws RvException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writeMsg(new DataOutputStream(baos), msg);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RvException("Unable to convert Msg to byte array.", 20, e);
        }
    }

    private final RvOpaque readOpaque(DataInputStream dis)
            throws IOException, EOFException {
        int len = readVariableLength(dis);
        return new RvOpaque(readBytes(dis, len));
    }

    private final void writeOpaque(DataOutputStream dos, RvOpaque value)
            throws IOException {
        byte[] val = value.contents;
        dos.writeByte(RVMSG_OPAQUE);
        writeVariableLength(dos, val.length);
        dos.write(val, 0, val.length);
    }

    private final RvEncrypted readEncrypted(DataInputStream dis)
            throws IOException, EOFException, RvException {
        dis.readByte();
        dis.mark(8);
        int size = dis.readInt();
        int magic = dis.readInt();
        if (magic != RVMSG_CRYPT_MAGIC) {
            throw new RvException("Error unpacking RvMsg", RV_INVALID_MESSAGE);
        }
        dis.reset();
        byte[] buf = readBytes(dis, size);
        return new RvEncrypted(buf);
    }

    private final void writeEncrypted(DataOutputStream dos, RvEncrypted value)
            throws IOException {
        byte[] val = value.contents;
        dos.writeByte(RVMSG_ENCRYPTED);
        dos.writeByte(LONG_SIZE);
        dos.write(val, 0, val.length);
    }

    private final Date readDateTime(DataInputStream dis)
            throws IOException, EOFException {
        dis.readByte();
        int sec = dis.readInt();
        int usec = dis.readInt();
        // the top byte of the second word extends the seconds to 40 bits
        long value = (((long) sec) & 0x00000000FFFFFFFFL) | (((long) (usec & 0xFF000000)) << 8);
        value = (value * 1000) + ((usec & 0x00FFFFFF) / 1000L);

        return (new Date(value));
    }

    private final void writeDateTime(DataOutputStream dos, Date value)
            throws IOException {
        long val = value.getTime();
        long sec, usec;
        dos.writeByte(RVMSG_DATETIME);
        dos.writeByte(8);
        sec = val / 1000;
        usec = (val - (sec * 1000)) * 1000;
        if (usec < 0) {
            --sec;
            usec += 1000 * 1000;
        }
        int secLow = (int) sec;
        int usecWord = (int) ((sec & 0xFF00000000L) >> 8) | ((int) usec & 0x00FFFFFF);
        dos.writeInt(secLow);
        dos.writeInt(usecWord);
    }

    private final String readInetAddress(DataInputStream dis)
            throws IOException, EOFException {
        dis.readByte();
        int value = dis.readInt();
        return (((value >>> 24) & 0xFF) + "." +
                ((value >>> 16) & 0xFF) + "." +
                ((value >>> 8) & 0xFF) + "." +
                (value & 0xFF));
    }

    private final void writeInetAddress(DataOutputStream dos, InetAddress value)
            throws IOException {
        byte[] adr = value.getAddress();
        int val = adr[3] & 0xFF;
        val |= (adr[2] << 8) & 0x0000FF00;
        val |= (adr[1] << 16) & 0x00FF0000;
        val |= (adr[0] << 24) & 0xFF000000;
        dos.writeByte(RVMSG_IPDATA);
        dos.writeByte(4);
        dos.writeInt(val);
    }

    private final int readVariableLength(DataInputStream dis)
            throws IOException, EOFException {
        int type = dis.readUnsignedByte();
        switch(type) {
            case SHORT_SIZE:
                return dis.readShort() - 2;
            case LONG_SIZE:
                return dis.readInt() - 4;
            default:
                return type;
        }
    }

    private static byte[] readBytes(DataInputStream dis, int len)
            throws IOException, EOFException {
        if (len < 0)
            throw new IOException("Invalid field length");
        byte[] chunk = new byte[Math.min(len, 8192)];
        if (len <= chunk.length) {
            dis.readFully(chunk, 0, len);
            return chunk;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            baos.write(chunk, 0, n);
            remaining -= n;
        }
        return baos.toByteArray();
    }

    private final void writeVariableLength(DataOutputStream dos, int len)
            throws IOException { // len is always an int
        if (len < TINY_SIZE) { // less than 120
            dos.writeByte(len);
        } else if (len < LONG_SIZE_BOUND) { // less than 30000
            dos.writeByte(SHORT_SIZE);
            dos.writeShort(len + 2);
        } else {
            dos.writeByte(LONG_SIZE);
            dos.writeInt(len + 4);
        }
    }

    static boolean isValidData(Object data) {
        if (data == null)
            return false;
        if (data instanceof Date && (((Date) data).getTime() < -549755813887000L
                || ((Date) data).getTime() > 549755813887000L))
            return false;
        if (data instanceof String
                || (data instanceof Number && ! (data instanceof BigInteger
                || data instanceof BigDecimal))
                || data instanceof Boolean || data instanceof RvMsg
                || data instanceof RvOpaque || data instanceof RvEncrypted
                || data instanceof Date || data instanceof Inet4Address)
            return true;
        return false;

    }

    private String bytesToString(byte[] bytes) {
        int l, ll;
        if (CHAR_ENCODING != null) {
            ll = l = bytes.length;
            if (bytes[ll - 1] == (byte) 0) --ll;
            try {
                return new String(bytes, 0, ll, CHAR_ENCODING);
            } catch (UnsupportedEncodingException e) {
                return new String(bytes, 0, ll);
            }
        }
        l = bytes.length;
        if (stringTemp == null || stringTemp.length < l) stringTemp = new char[l];
        for (int i = 0; i < l; ++i) {
            stringTemp[i] = (char) bytes[i];
        }
        if (stringTemp[l - 1] == 0) --l;
        if (l > 0) return new String(stringTemp, 0, l);
        return new String();
    }

    private byte[] stringToBytes(String value) {
        int l, ll;
        if (CHAR_ENCODING != null) {
            if (!value.endsWith("\0")) value += "\0";
            try {
                return value.getBytes(CHAR_ENCODING);
            } catch (UnsupportedEncodingException e) {
                return value.getBytes();
            }
        }
        l = ll = value.length();
        byte[] rval = new byte[l + 1];
        if (ll > 0) {
            if (stringTemp == null || stringTemp.length < l) stringTemp = new char[l];
            value.getChars(0, l, stringTemp, 0);
            for (int i = 0; i < l; ++i) rval[i] = (byte) stringTemp[i];
        }
        rval[l] = 0; // null terminate
        return rval;
    }

}
