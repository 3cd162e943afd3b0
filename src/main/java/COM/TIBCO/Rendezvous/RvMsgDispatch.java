package COM.TIBCO.Rendezvous;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * This class doesn't do much work itself. It passes messages off to another thread
  * as quickly as possible so that it can return to reading from the socket.
  *
  */
final class RvMsgDispatch extends Thread implements RvConstants, RvErrors
{
  private RvSession        session;
  private DataInputStream  socket;
  private Hashtable        idToListeners;

  /**
    * Specifies listening on a particular connection and passing off data.
    */
  RvMsgDispatch(RvSession session, DataInputStream socket, Hashtable idToListeners) {
      super("RvMsgDispatch thread");
      this.session = session;
      this.socket = socket;
      this.idToListeners = idToListeners;
      dataDispatchThread = new RvDataDispatch(idToListeners, dataDispatchQ);
      try {
          dataDispatchThread.setDaemon(true);
      }
      catch (SecurityException ex) { /* run as a normal thread instead */ }
      dataDispatchThread.start();
  }

  private Vector      dataDispatchQ = new Vector(10);
  private Thread      dataDispatchThread;

  /**
    * Reads the given number of bytes, growing the result only as the
    * data actually arrives from the socket.
    */
  private static byte[] readBytes(DataInputStream input, int length) throws IOException {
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

  public final void run() {
      boolean active = true;
      RvMsg theMsg;
      RvStatus status;
      int errorCode;

      while (active) {
          try {
	      int length = socket.readInt();
              int magic  = socket.readInt();
              byte[] tempBuffer = null;

	      length -= 8;
	      if (magic != RVMSG_MAGIC) {
	          System.out.println("RvMsgDispatch:Invalid RVMSG_MAGIC");
                  throw new IOException();
              }
	      if (length < 0) {
	          System.out.println("RvMsgDispatch:Invalid message length");
                  throw new IOException();
              }
	      if (length != 0) {
                  tempBuffer = readBytes(socket, length);

                  theMsg = new RvMsg(tempBuffer);
                  String type = (String)theMsg.get("mtype");

                  if (type.equals("D") || type.equals("A")) {
                      //
                      //  hand data messages to the dispatch thread
                      //
                      synchronized (dataDispatchQ) {
                          dataDispatchQ.addElement(theMsg);
                          dataDispatchQ.notify();
                      }
                  }
                  else if (type.equals("V")) {
                      status = RvStatus.getForID(theMsg.get("reqid"));
                      if (status != null) {
                          status.setValue(theMsg);
                      }
                  }
              }
          }
	  catch (IOException ex) {
              synchronized(session) {
	          if (session.isValid) {
                      session.errTerm();
		      errorCode = RV_AGENT_DISCONNECTED; // read error
	          }
                  else {
	              errorCode = RV_TERMINATED_SESSION; // read completed
	          }
	      }
              //
              //  Session has an error, so indicate this to all of the listeners
              //
	      Enumeration idSet = ((Hashtable) idToListeners.clone()).elements();
	      while (idSet.hasMoreElements()) {
                  Vector cur = (Vector) idSet.nextElement();
	          Enumeration listeners = ((Vector) cur.clone()).elements();
	          while (listeners.hasMoreElements()) {
                      RvListener listener = (RvListener) listeners.nextElement();
                      Object owner = listener.handler();
	              if (owner instanceof RvErrorCallback) {
	                  ((RvErrorCallback) owner).onError(errorCode, listener);
	              }
	          }
	      }
              active = false;
              dataDispatchThread.stop();
          }
	  catch (NullPointerException ex) {
              //
              //  ignore messages that lack the expected fields
              //
          }
          catch (RvException rve) {
              //
              //  the message could not be unpacked; skip it
              //
          }
      }
  }
}
