/*
 * Runs a thread that reads length-prefixed messages from the input stream and routes each by its
 * "mtype" field. "D" and "A" messages go to the listeners registered under their "lid", and "V"
 * messages complete the RvStatus matched by "reqid". Callbacks run while holding the session's
 * lock. An IOException ends the loop after the session is told of the disconnect.
 */
package COM.TIBCO.rv;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class RvMsgDispatch extends Thread implements RvConstants, RvErrors {

    private RvaSessionImp session;
    private Hashtable idToListeners;
    private DataInputStream socket;


    RvMsgDispatch(RvaSessionImp session, DataInputStream socket,
        Hashtable idToListeners, boolean action) {
        super("RvMsgDispatch thread");
        this.session = session;
        this.socket = socket;
        this.idToListeners = idToListeners;
    }

    public final void run() {
        boolean keepGoing = true;
        while (keepGoing) {
            try {
                RvMsg message = readDirectMessage();
                String mtype = (String) message.get("mtype");
                // A null message (an empty frame) or a missing "mtype" raises NullPointerException
                // here; the catch below skips it and the loop reads the next frame.
                if (mtype.equals("D") || mtype.equals("A")) {
                    dispatchIt(message);
                } else if (mtype.equals("V")) {
                    RvStatus status = RvStatus.getForID(message.get("reqid"));
                    if (status != null)
                        status.setValue(message);
                }
            } catch (IOException e) {
                // Any read failure, including the bad-magic case, ends this thread after the
                // session is given the listener table.
                session.onDisconnected(idToListeners);
                keepGoing = false;
            } catch (NullPointerException e) {
                // empty or incomplete message - keep going
            } catch (RvException rve) {
                // problem with message - keep going
            }
        }
    }

    private RvMsg readDirectMessage() throws IOException, RvException {
        int size = socket.readInt(),
            magic = socket.readInt();
        byte[] buffer = null;
        // For example, a header size of 20 leaves 12 body bytes, and a size of 8 or less yields
        // null.
        size -= 8; // the size includes the 8 byte header already read
        if (magic != RVMSG_MAGIC) {
            System.out.println("RvMsgDispatch: invalid RVMSG_MAGIC");
            throw new IOException();
        }
        if (size <= 0)
            return null;
        buffer = readBytes(size);
        return new RvMsg(buffer);
    }

    /**
     * Reads in chunks of at most 8192 bytes, so a large declared size grows the buffer only as
     * data arrives. For example, len 20000 is collected piece by piece, and end of stream before
     * then throws EOFException.
     */
    private byte[] readBytes(int len) throws IOException {
        byte[] chunk = new byte[Math.min(len, 8192)];
        if (len <= chunk.length) {
            socket.readFully(chunk, 0, len);
            return chunk;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = socket.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            baos.write(chunk, 0, n);
            remaining -= n;
        }
        return baos.toByteArray();
    }

    final void dispatchIt(RvMsg message) {
        synchronized(session) {
            try {
                String sub = (String) (message.get("sub"));
                String reply = (String) (message.get("reply"));
                Object data = message.get("data");
                Integer lid = (Integer) (message.get("lid"));
                // A message without "lid" is printed to stderr. The Hashtable lookup with a null
                // key then throws NullPointerException, which the empty catch absorbs, so no
                // listener runs.
                if (lid == null) {
                    System.err.println("Rendezvous Error Not Handled by User Program:");
                    System.err.println(message);
                }
                // The list is cloned so callbacks can add or remove listeners without disturbing
                // this iteration.
                Enumeration listeners = ((Vector) ((Vector) idToListeners.get(lid)).clone()).elements();
                while (listeners.hasMoreElements()) ((RvListener) listeners.nextElement()).invokeCallback(sub, reply, data);
            } catch (NullPointerException e) { }
        }
    }
}
