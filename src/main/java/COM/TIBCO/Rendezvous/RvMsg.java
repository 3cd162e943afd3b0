package COM.TIBCO.Rendezvous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * This class defines a Rendezvous Message and provides methods to read and write 
  * the fields of the message. Objects of this class are used to send and receive 
  * data. The fields of the message give this data meaning.
  *
  */
public class RvMsg implements RvConstants, RvErrors {
    /** 
      * Creates an empty message.
      *
      */
    public RvMsg() {
    }

    private static final int INITIAL_CAPACITY = 11;
    private static final float INITIAL_LOAD = (float).75;

    protected Hashtable msg = new Hashtable(INITIAL_CAPACITY, INITIAL_LOAD);
    protected byte[] wireBuffer;

    /**
      * Appends a named data field to a message. The following data types are 
      * allowed:
      * <ul>
      * <li> {@link java.lang.String}
      * <li> {@link java.lang.Number}
      * <li> {@link java.lang.Boolean}
      * <li> {@link COM.TIBCO.Rendezvous.RvMsg}
      * <li> {@link COM.TIBCO.Rendezvous.RvOpaque}, which is a wrapper for a byte array
      * <li> {@link COM.TIBCO.Rendezvous.RvEncrypted}
      * <li> {@link java.util.Date}
      * <li> {@link java.net.Inet4Address}, the only address form the wire carries
      * </ul>
      * Unlike a {@link java.util.Hashtable}, a message is allowed to have multiple 
      * elements of the same name; each element is called a datum. You can use the 
      * {@link #elements()} method to return an {@link java.util.Enumeration} that 
      * can retrieve all items of a message. 
      * <ul>
      * <li> The method returns <code>true</code> if the data was added
      *      successfully; otherwise, it returns <code>false</code>.
      * </ul>
      *
      * @param name  field name
      * @param value data object
      * @return a boolean, <code>true</code> in case of success and <code>false</code> 
      * in the case of error
      * @see #get(java.lang.String)
      */
    public synchronized boolean append(String name, Object value) {
	//
	//  only a subset of the types is supported... check it here
	//
	if ((value instanceof String) || (value instanceof Number) ||
	    (value instanceof Boolean) || (value instanceof RvMsg) ||
	    (value instanceof RvOpaque) || (value instanceof RvEncrypted) ||
	    (value instanceof Date) || (value instanceof Inet4Address)) {
	    //
	    //  is this a second example of an existing field?
	    //
	    wireBuffer = null;
	    Object other = msg.put(name, value);
	    if (other != null) {
		//
		//  is it one or many examples?
		//
		if (other instanceof Vector) {
		    //  many!         
		    ((Vector) other).addElement(value);
		    msg.put(name, other);
		}
		else {
		    //  need to create vector; second point to existing 
		    Vector list = new Vector(2);
		    list.addElement(other);
		    list.addElement(value);
		    msg.put(name, list);
		}
	    }
	    return true;
	}
	return false;
    }

    /**
      * Appends a named field containing a byte array as an opaque field.
      * 
      * @param name  field name
      * @param contents array of bytes to append as opaque field
      * @return a boolean, <code>true</code> in case of success and <code>false</code> 
      * in the case of error
      */
    public boolean append(String name, byte[] contents) {
	return append(name, new RvOpaque(contents));
    }

    /**
      * Appends a named field containing a boolean value.
      *
      * @param name  field name
      * @param value boolean value to append
      * @return a boolean, <code>true</code> in case of success and <code>false</code> 
      * in the case of error
      */
    public boolean append(String name, boolean value) {
	return append(name, new Boolean(value));
    }

    /**
      * Appends a named field containing an 8-bit signed integer value.
      *
      * @param name  field name
      * @param value 8-bit signed integer value, byte
      * @return a boolean, <code>true</code> in case of success and <code>false</code> 
      * in the case of error
      */
    public boolean append(String name, byte value) {
	return append(name, new RvByte(value));
    }

    /**
      * Appends a named field containing a 16-bit signed integer value.
      *
      * @param name  field name
      * @param value 16-bit signed integer value
      * @return a boolean, <code>true</code> in case of success and <code>false</code>
      * in the case of error
      */
    public boolean append(String name, short value) {
	return append(name, new RvShort(value));
    }

    /**
      * Appends a named field containing a 32-bit integer value.
      *
      * @param name  field name
      * @param value the primitive integer value to append
      * @return a boolean, <code>true</code> in case of success and <code>false</code>
      * in the case of error
      */
    public boolean append(String name, int value) {
	return append(name, new Integer(value));
    }

    /**
      * Appends a named field containing a 64-bit signed integer value.
      *
      * @param name  field name
      * @param value a 64-bit signed integer value, long
      * @return a boolean, true in case of success and false in the case of error
      */
    public boolean append(String name, long value) {
	return append(name, new Long(value));
    }

    /**
      * Appends a named field containing a 32-bit floating-point number value.
      *
      * @param name  field name
      * @param value a 32-bit floating point value, float
      * @return a boolean, true in case of success and false in the case of error
      */
    public boolean append(String name, float value) {
	return append(name, new Float(value));
    }

    /**
      * Appends a named field containing a 64-bit floating-point number value.
      *
      * @param name  field name
      * @param value a 64-bit floating point value, double
      * @return a boolean, true in case of success and false in the case of error
      */
    public boolean append(String name, double value) {
	return append(name, new Double(value));
    }

    /**
      * Retrieves the data item with the specified field name. If the field contains 
      * more than one item, the first is returned.
      * <ul>
      * <li> A field name may be supplied using a fully-qualified path name, such as
      * <p>
      * <span class="usage"> 
      * "first.second.third" 
      * </span>
      * <p>
      * This is to simplify the handling of nested messages.
      * </ul>
      *
      * @param name the field name
      * @return the object associated with the field; returns <code>null</code> 
      * if there is no such field
      * @see #append(java.lang.String, java.lang.Object)
      */
    public Object get(String name) {
	Object obj = msg.get(name);
	if (obj instanceof Vector) {
	    return ((Vector) obj).firstElement();
	}
	else if (obj != null) {
	    return obj;
	}
	else {
            // may have a fully qualified path name, test for '.' character and recurse if necessary
	    int dotIdx = name.indexOf('.');
	    if (dotIdx >= 0) {
                try {
                    Object sub = get(name.substring(0,dotIdx));
                    if (sub instanceof RvMsg) {
                        return ((RvMsg) sub).get(name.substring(dotIdx+1));
                    }
                }
                catch (StringIndexOutOfBoundsException ex) {
                    return null;
                }
	    }
	    return null;
	}
    }

    /**
      * Returns an {@link java.util.Enumeration} of {@link COM.TIBCO.Rendezvous.RvDatum} 
      * elements. Note that if there are multiple data of the same field 
      * name, each datum will be returned separately.
      *
      * @return an enumeration of the data items
      * @see #append(java.lang.String, java.lang.Object)
      * @see #get(java.lang.String)
      */
    public Enumeration elements() {
	Enumeration keys     = msg.keys();
	Enumeration elements = msg.elements();
	Vector          nvPairs = new Vector(msg.size());

	while (keys.hasMoreElements()) {
	    String name  = (String) keys.nextElement();
	    Object value = elements.nextElement();

	    if (value instanceof Vector) {
		// expand out each entry of a vector separately...
		Enumeration vecEl = ((Vector) value).elements();
		while (vecEl.hasMoreElements()) {
		    nvPairs.addElement(new RvDatum(name, vecEl.nextElement()));
		}
	    }
	    else {
		nvPairs.addElement(new RvDatum(name, value));
	    }
	}

	return nvPairs.elements();
    }

    /**
     * This method overrides Object.toString to return Message specific data.
     *
     * @return message specific data
     */
    public String toString() {
	return msg.toString();
    }

    /*
     * The following block of methods is intended to deal with parsing
     * a binary buffer received off the net and creating a Message
     * object from it, and the reverse.
     */

    /**
     * This constructor parses a buffer received off the wire and turns it 
     * into a Message object that makes it easier to get data from, but 
     * doesn't expose the ugly guts of the byte array.
     *
     * @throws RvException if the buffer cannot be read or contains an
     * invalid embedded message header.
     */
    RvMsg(byte[] buffer) throws RvException {
	this();
	ByteArrayInputStream baInput = new ByteArrayInputStream(buffer);
	DataInputStream      input   = new DataInputStream(baInput);
	String               name    = null;
	byte                 type    = 0;
	try {
	    while (true) {
		name = readName(input);
		type = input.readByte();
		switch (type) {
		  case RVMSG_STRING: // string
		    append(name, readString(input));
		    break;
		      
		  case RVMSG_INT: // signed integer
		  case RVMSG_UINT: // unsigned integer
		  case RVMSG_REAL: // real
		    append(name, readNumber(input, type));
		    break;

		  case RVMSG_BOOLEAN: // boolean
		    Number bool = readNumber(input, RVMSG_INT);
		    if (bool.intValue() == 1) {
			append(name, true);
		    }
		    else {
			append(name, false);
		    }
		    break;

		  case RVMSG_IPDATA: // IP address
		    append(name, readInetAddress(input));
		    break;

		  case RVMSG_DATETIME: // date and time
		    append(name, readDateTime(input));
		    break;

		  case RVMSG_RVMSG: // embedded message
		    /* length prefix marker of the embedded message, unused */
		    input.readByte();
		    append(name, readMsg(input));
		    break;

		  case RVMSG_ENCRYPTED: // encrypted message
		    /* length prefix marker of the embedded message, unused */
		    input.readByte();
		    append(name, readEncrypted(input));
		    break;

		  case RVMSG_OPAQUE: // opaque
		    append(name, readOpaque(input));
		    break;

		  default: // a type not handled here: skip its data by its encoded size
		    input.skipBytes(readVariableLength(input));
		    break;
		}
	    }
	}
	catch (EOFException eeof) {
	    // this is not an exceptional case, this is the signal 
	    // we've reached the end
	}
	catch (IOException ex) {
	    throw new RvException("Error unpacking RvMsg.", RV_INVALID_MESSAGE, ex);
	}
	// the appends above clear the cache, so the received bytes are kept only now
	this.wireBuffer = buffer;
    }

    /**
     * This method takes the structured data in a message and writes
     * it out to an array of bytes in the format that the network
     * expects.
     */
    final synchronized byte[] toByteArray() throws RvException {
	if (wireBuffer != null && !childChanged()) {
	    return wireBuffer;
	}

	ByteArrayOutputStream baOutput = new ByteArrayOutputStream();
	DataOutputStream      msgBuffer = new DataOutputStream(baOutput);
	Enumeration           nvPairs   = elements();
	try {
	    while (nvPairs.hasMoreElements()) {
		RvDatum nv    = (RvDatum) nvPairs.nextElement();
		String     name     = nv.name;
		Object     value    = nv.data;

		// write the name now
		writeName(msgBuffer, name);

		// write the value now
		if (value instanceof String) {
		    writeString(msgBuffer, (String) value);
		}
		else if (value instanceof Number) {
		    writeNumber(msgBuffer, (Number) value);
		}
		else if (value instanceof Boolean) {
		    writeBoolean(msgBuffer, (Boolean) value);
		}
		else if (value instanceof RvMsg) {
		    msgBuffer.writeByte(RVMSG_RVMSG);
		    // sub-message lengths are always 4-byte values
		    msgBuffer.writeByte(LONG_SIZE);
		    writeMsg(msgBuffer, (RvMsg) value);
		}
		else if (value instanceof RvOpaque) {
		    writeOpaque(msgBuffer, (RvOpaque) value);
		}
		else if (value instanceof RvEncrypted) {
		    writeEncrypted(msgBuffer, (RvEncrypted) value);
		}
		else if (value instanceof Date) {
		    writeDateTime(msgBuffer, (Date) value);
		}
		else if (value instanceof InetAddress) {
		    writeInetAddress(msgBuffer, (InetAddress) value);
		}
		else {
                    System.out.println("Error writing byte array for message, unrecognized class "
				       + value.getClass().getName());
		}
	    }
	}
	catch (IOException e) {
            System.out.println("Caught IOException trying to build wire message...");
	    e.printStackTrace();
	}

	wireBuffer = baOutput.toByteArray();
	return wireBuffer;
    }

    /**
     * Tells whether an embedded message, at any depth, changed after it was last written; the
     * cached bytes of this message then no longer hold it.
     */
    private boolean childChanged() {
	Enumeration nvPairs = elements();
	while (nvPairs.hasMoreElements()) {
	    Object value = ((RvDatum) nvPairs.nextElement()).data;
	    if (value instanceof RvMsg &&
		(((RvMsg) value).wireBuffer == null || ((RvMsg) value).childChanged())) {
		return true;
	    }
	}
	return false;
    }

    private final String readName(DataInputStream input) throws IOException, EOFException {
	int length = input.readUnsignedByte();
	String theName;
	if (length <= 1) {
	    // a zero length name is written as a length byte followed by
	    // at most the trailing zero
	    theName = new String();
	    input.skipBytes(length);
	}
	else {
	    byte[] tempBuffer = new byte[length];
	    input.readFully(tempBuffer, 0, length);
	    theName = new String(tempBuffer, 0, 0, length - 1);
	}
	return theName;
    }


    /**
     * Write a field name to the msgBuffer.
     */
    private final void writeName(DataOutputStream msgBuffer, String name) 
	throws IOException, RvException
    {
	if (name.length() > 254) {
	    throw new RvException("Field name too long.", RV_INVALID_FIELD_NAME);
	}
	msgBuffer.writeByte(name.length() + 1);
	msgBuffer.writeBytes(name);
	msgBuffer.writeByte(0);
    }


    /**
     * Read a zero-terminated string into a string object
     */
    private final String readString(DataInputStream input) throws IOException, EOFException {
	int length = readVariableLength(input);
	String theString = null;
        if (length == 1) {
            //  only the trailing zero is present
            input.readByte();
            theString = new String();
        }
        else if (length == 0) {
            theString = new String();
        }
        else {
            byte[] tempBuffer = readBytes(input, length);
            theString = new String(tempBuffer, 0, 0, length - 1);
        }
	return theString;
    }

    /**
     * Reads the given number of bytes, growing the result only as the
     * data actually arrives from the stream.
     */
    private static byte[] readBytes(DataInputStream input, int length) throws IOException {
	if (length < 0) {
	    throw new IOException("Invalid field length " + length);
	}
	int chunkSize = Math.min(length, 8192);
	ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
	byte[] chunk = new byte[chunkSize];
	int remaining = length;
	while (remaining > 0) {
	    int n = Math.min(remaining, chunk.length);
	    input.readFully(chunk, 0, n);
	    out.write(chunk, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }

    /**
     * Write a RV string (in our case a String object) to the msgBuffer.
     */
    private final void writeString(DataOutputStream msgBuffer, String value) throws IOException {
	int length = value.length() + 1;
	msgBuffer.writeByte(RVMSG_STRING);
	writeVariableLength(msgBuffer, length);
	msgBuffer.writeBytes(value);
	msgBuffer.writeByte(0);
    }

    /**
     * Reads a number from the wire into a Java Number object. The type
     * selects signed integer (11), unsigned integer (12) or real (13);
     * the size byte read first gives the width in bytes.
     */
    private final Number readNumber(DataInputStream input, int type) throws IOException, EOFException {
        byte sig = input.readByte();
	switch (type) {
	  case RVMSG_INT:
	    switch (sig) {
	      case 1:
		return new RvByte(input.readByte());
	      case 2:
		return new RvShort(input.readShort());
	      case 4:
		return new Integer(input.readInt());
	      case 8:
		return new Long(input.readLong());
	      default:
		return null;
	    }

	  case RVMSG_UINT:
	    switch (sig) {
	      case 1:
		return new RvShort((short) input.readUnsignedByte());
	      case 2:
		return new Integer(input.readUnsignedShort());
	      case 4:
		long value = input.readInt();
		if (value < 0) {
		    value = value + 0x100000000L;
		}
		return new Long(value);
	      case 8:
		return new Long(input.readLong());
	      default:
		return null;
	    }

	  case RVMSG_REAL:
	    switch (sig) {
	      case 4:
		return new Float(input.readFloat());
	      case 8:
		return new Double(input.readDouble());
	      default:
		return null;
	    }
	}
	return null;
    }

    /**
     * Writes a Number object to the wire.
     */
    private final void writeNumber(DataOutputStream msgBuffer, Number number) throws IOException {
	if (number instanceof RvByte || number instanceof Byte) {
	    msgBuffer.writeByte(RVMSG_INT);
	    msgBuffer.writeByte(1);
	    msgBuffer.writeByte(number.byteValue());
	}
	else if (number instanceof RvShort || number instanceof Short) {
	    msgBuffer.writeByte(RVMSG_INT);
	    msgBuffer.writeByte(2);
	    msgBuffer.writeShort(number.shortValue());
	}
	else if (number instanceof Integer) {
	    msgBuffer.writeByte(RVMSG_INT);
	    msgBuffer.writeByte(4);
	    msgBuffer.writeInt(number.intValue());
	}
	else if (number instanceof Long) {
	    msgBuffer.writeByte(RVMSG_INT);
	    msgBuffer.writeByte(8);
	    msgBuffer.writeLong(number.longValue());
	}
	else if (number instanceof Float) {
	    msgBuffer.writeByte(RVMSG_REAL);
	    msgBuffer.writeByte(4);
	    msgBuffer.writeFloat(number.floatValue());
	}
	else { // Double, and any other Number class, as a 64-bit real
	    msgBuffer.writeByte(RVMSG_REAL);
	    msgBuffer.writeByte(8);
	    msgBuffer.writeDouble(number.doubleValue());
	}
    }

    /**
     * Write the value to the wire as a boolean field.
     */
    private final void writeBoolean(DataOutputStream msgBuffer, Boolean value) throws IOException {
 	msgBuffer.writeByte(RVMSG_BOOLEAN);
        msgBuffer.writeByte(1);
        int result;
        if (value.booleanValue()) result = 1; else result = 0;
	msgBuffer.writeByte(result);
    }

    /**
     * Read a MSG type field from the wire and create a Message.
     */
    public final static RvMsg readMsg(DataInputStream input) throws IOException, EOFException, RvException {
	int length = input.readInt();
	int magic  = input.readInt();
        byte[] tempBuffer = null;

	length -= 8;
	if (magic != RVMSG_MAGIC) {
            throw new RvException("Invalid Message Header", RV_INVALID_MESSAGE);
        }
	else {
            tempBuffer = readBytes(input, length);
	}

	return new RvMsg(tempBuffer);
    }

    /**
      * Write the message to the msgBuffer array as an embedded message.
      */
    public final static void writeMsg(DataOutputStream msgBuffer, RvMsg value) throws IOException, RvException {
        byte[] msgRep = value.toByteArray();
	int length = msgRep.length + 8;
	int magic = RVMSG_MAGIC;
	msgBuffer.writeInt(length);
	msgBuffer.writeInt(magic);
	msgBuffer.write(msgRep, 0, msgRep.length);
    }

    /**
     * Read an opaque field from the wire.
     */
    private final byte[] readOpaque(DataInputStream input) throws IOException, EOFException {
	int length = readVariableLength(input);
	return readBytes(input, length);
    }

    /**
     * Write an opaque field to the msgBuffer.
     */
    private final void writeOpaque(DataOutputStream msgBuffer, RvOpaque opaque) throws IOException {
	byte[] data = opaque.contents;
	msgBuffer.writeByte(RVMSG_OPAQUE);
	writeVariableLength(msgBuffer, data.length);
	msgBuffer.write(data, 0, data.length);
    }

    /**
     * Read an RV encrypted type field from the wire.
     */
    private final RvEncrypted readEncrypted(DataInputStream input) 
	throws IOException, EOFException, RvException
    {
	int length = input.readInt();
	int magic  = input.readInt();
        byte[] tempBuffer = null;

	length -= 8;
	if (magic != RVMSG_CRYPT_MAGIC) {
            throw new RvException("Error unpacking RvMsg", RV_INVALID_MESSAGE);
        }
	else {
            tempBuffer = readBytes(input, length);
	}

	return new RvEncrypted(tempBuffer);
    }

    /**
     * Write an RV encrypted type field to the msgBuffer.
     */
    private final void writeEncrypted(DataOutputStream msgBuffer, RvEncrypted value) throws IOException {
	byte[] msgRep = value.contents;
	int length = msgRep.length + 8;
	int magic = RVMSG_CRYPT_MAGIC;
	msgBuffer.writeByte(RVMSG_ENCRYPTED);
	msgBuffer.writeByte(LONG_SIZE);
	msgBuffer.writeInt(length);
	msgBuffer.writeInt(magic);
	msgBuffer.write(msgRep, 0, msgRep.length);
    }

    private final Date readDateTime(DataInputStream input) throws IOException, EOFException {
	long  fine;
	int   coarse;

	/* byte skipByte = */ input.readByte();
	coarse = input.readInt();
	fine   = input.readInt();

	// the high order byte of fine holds the most significant bits of the seconds
	long seconds = (coarse & 0xffffffffL) | ((fine & 0xff000000) << 8);
	fine  = (fine & 0x00ffffff) / 1000;
	fine  += seconds * 1000;

	return (new Date(fine));
    }

    private final void writeDateTime(DataOutputStream msgBuffer, Date date) throws IOException {
	long  date_ms = date.getTime();
	int   low_ms;
	int   high_ms;

	msgBuffer.writeByte(RVMSG_DATETIME);
	msgBuffer.writeByte(8);
	long sec = date_ms / 1000;                  // pull off the seconds
	long usecPart = (date_ms - (sec * 1000));   // get just the millisecond part
	usecPart = usecPart * 1000;                 // turn it into microsecond part
	if (usecPart < 0) {                         // before 1970: borrow a second
	    sec--;
	    usecPart += 1000 * 1000;
	}
	low_ms = (int) sec;
	high_ms = (int) ((sec & 0x000000ff00000000L) >> 8);
	high_ms = high_ms | (((int) usecPart) & 0x00ffffff);

	msgBuffer.writeInt(low_ms);
	msgBuffer.writeInt(high_ms);
    }

    /**
     * Read a wire-format IP address into a String object. The IP string form 
     * is always 1.2.3.4 for the IP address 1,2,3,4.
     */
    private final String readInetAddress(DataInputStream input) throws IOException, EOFException {
	/* byte skipByte = */ input.readByte();
	int address = input.readInt();

	StringBuffer ipAddr = new StringBuffer();
	ipAddr.append((address >>> 24) & 0xff);
	ipAddr.append(".");
	ipAddr.append((address >>> 16) & 0xff);
	ipAddr.append(".");
	ipAddr.append((address >>> 8) & 0xff);
	ipAddr.append(".");
	ipAddr.append(address & 0xff);

	return ipAddr.toString();
    }

    /**
     * Write an IP address to the wire in the proper format. The InetAddress 
     * class will already have the bytes in the right order and just need to 
     * be written.
     */
    private final void writeInetAddress(DataOutputStream msgBuffer, InetAddress inetAddr) throws IOException {
	byte[] values = inetAddr.getAddress();
	int    address = (int)  ( (values[3] & 0xff)       |
                                  ((values[2]<<8)  & 0xff00)   |
                                  ((values[1]<<16) & 0xff0000) |
                                  ((values[0]<<24) & 0xff000000L) );
	msgBuffer.writeByte(RVMSG_IPDATA);
	msgBuffer.writeByte(4);
	msgBuffer.writeInt(address);

    }

    /**
      * Reads a length that is either a single byte or, after a 121 or 122
      * marker, a 2- or 4-byte value that includes its own size.
      */
    private final int readVariableLength(DataInputStream input) throws IOException, EOFException {
      int length = input.readUnsignedByte();
        switch (length) {
	  case LONG_SIZE:
	    length = input.readInt();
	    length -= 4;
	    break;
	  case SHORT_SIZE:
	    length = input.readShort();
	    length -= 2;
	    break;
	  default:
	    break;
        }
	return length;
    }

    private final void writeVariableLength(DataOutputStream msgBuffer, int length) throws IOException {
        if (length < TINY_SIZE) {
	    msgBuffer.writeByte(length);
        }
        else if (length < LONG_SIZE_BOUND) {
            length = length + 2;
            msgBuffer.writeByte(SHORT_SIZE);
            msgBuffer.writeShort(length);
        }
        else {
            length = length + 4;
            msgBuffer.writeByte(LONG_SIZE);
            msgBuffer.writeInt(length);
        }
    }
}
