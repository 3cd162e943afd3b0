/*
 * Encrypted payload stored as a frame of length word, magic word, type byte and filtered bytes.
 * The public constructors pass raw bytes, an RvOpaque's contents or a serialized RvMsg through the
 * RvCryptFilter's encrypt and frame the result with writeStructured. decrypt reverses this: it
 * checks the header, runs the filter's decrypt and rebuilds an RvOpaque or an RvMsg according to
 * the type byte.
 */
package COM.TIBCO.rv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RvEncrypted implements RvConstants, RvErrors {
    byte[] contents;

    RvEncrypted(byte[] data) {
        contents = data;
    }

    /**
     * A null filter leaves the bytes unencrypted but still framed.
     */
    void wrapArray(byte[] data, RvCryptFilter filter, byte type) {
	if (filter != null) {
	    data = filter.encrypt(data);
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	writeStructured(out, data, type);
	contents = out.toByteArray();
    }

    public RvEncrypted(byte[] data, RvCryptFilter filter) {
        wrapArray(data, filter, RVMSG_OPAQUE);
    }

    public RvEncrypted(RvOpaque opaque, RvCryptFilter filter) {
	wrapArray(opaque.contents, filter, RVMSG_OPAQUE);
    }

    public RvEncrypted(RvMsg data, RvCryptFilter filter) 
	throws RvException {
	wrapArray(RvMsg.writeMsg(data), filter, RVMSG_RVMSG);
    }

    public String toString() {
        return new StringBuffer(String.valueOf(contents.length))
	    .append(" Encrypted bytes").toString();
    }

    public Object decrypt(RvCryptFilter filter) throws RvException {
	int len;
	try {
	    DataInputStream in = new DataInputStream
		(new ByteArrayInputStream(contents));
	    // The stored length includes the 9 header bytes, so subtracting RVMSG_CRYPT_MIN_SIZE
	    // leaves the payload length.
	    len = in.readInt();
	    len -= RVMSG_CRYPT_MIN_SIZE;
	    if (in.readInt() != RVMSG_CRYPT_MAGIC)
		throw new RvException("Invalid Message Header", RV_INVALID_MESSAGE);
	    byte type = in.readByte();
	    if (len < 0)
		throw new RvException("Invalid Message Header", RV_INVALID_MESSAGE);
	    // A payload longer than the bytes that remain gives null rather than an exception, as does
	    // any IOException.
	    if (len > in.available())
		return null;
	    byte[] data = new byte[len];
	    in.readFully(data, 0, len);
	    in.close();
	    if (filter != null) {
		data = filter.decrypt(data);
	    }
	    if (type == RVMSG_OPAQUE) {
		return new RvOpaque(data);
	    } else if (type == RVMSG_RVMSG) {
		return RvMsg.readMsg(data);
	    } else {
		throw new RvException("Invalid Message Header", RV_INVALID_MESSAGE);
	    }
	} catch (IOException e) {
	    return null;
	}
    }

    static void writeStructured(OutputStream byteStream, byte[] b, byte type) {
	try {
	    DataOutputStream out = new DataOutputStream(byteStream);
	    out.writeInt(b.length + RVMSG_CRYPT_MIN_SIZE); //For length, magic and type
	    out.writeInt(RVMSG_CRYPT_MAGIC);
	    out.writeByte(type);
	    out.write(b,0,b.length);
	} catch (IOException e) { }
    }
}
