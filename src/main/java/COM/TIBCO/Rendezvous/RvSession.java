/*
 * Manages one TCP connection to an rva agent and everything that uses it. The constructor
 * connects, starting a local rva if needed. It then starts a daemon timer thread and an
 * RvMsgDispatch reader thread, sends an init message and blocks on its RvStatus reply. Senders,
 * listeners and requests all send through the synchronized enqueue. idToListeners and subToId map
 * listen IDs and subjects to the listeners that the dispatch thread is given. Calls that need an
 * answer go through enqueueStatus, which tags the message with an RvStatus request ID. Both term
 * and an I/O failure in enqueue end in cleanup, which nulls the shared state and clears isValid.
 */
package COM.TIBCO.Rendezvous;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

public class RvSession implements RvConstants, RvErrors {

    public static final Integer VERSION_MAJOR = new Integer(3);
    public static final Integer VERSION_MINOR = new Integer(2);
    public static final Integer VERSION_UPDATE = new Integer(0);

    public static final String VERSION_STRING = "3.2";

    /**
     * Port used by the constructors that take no port argument.
     */
    static final int DEFAULT_PORT = 7600;

    /**
     * Connection attempts made after launching a local rva, each preceded by RVA_START_DELAY ms of
     * sleep, so the agent gets about 3 × 2000 = 6000 ms to come up.
     */
    static final int RVA_START_RETRIES = 3;
    static final int RVA_START_DELAY = 2000;
    /**
     * Milliseconds the constructor waits for the init reply before failing with code 11.
     */
    static final int RVA_STATUS_TIMEOUT = 15000;

    // Serializes the initial agent connection across sessions
    private static Object socketSync = new Object();

    // Set once the agent has accepted the init message; cleared by cleanup()
    public boolean isValid;

    private String hostname;
    private int port;

    private Socket server;
    private DataInputStream inStream;
    private DataOutputStream outStream;
    private RvDataFilter senderDelegate;
    private RvDataFilter listenerDelegate;
    private RvMsgDispatch dispatchThread;
    /**
     * Maps each subject string to the one listen ID shared by every listener on that subject, so
     * the agent is asked to join a subject only once.
     */
    private Hashtable subToId;
    /**
     * Maps a listen ID to the Vector of RvListeners registered under it; inbox and request
     * listeners always have a Vector of one. The same table is handed to the dispatch thread.
     */
    private Hashtable idToListeners;
    /**
     * Next listen ID to hand out; it is only advanced through newListenId.
     */
    private int listenId;

    private Thread timerThread;
    /**
     * Timers ordered by target time; timerThread runs this vector, and RvTimer adds and removes
     * itself through timers().
     */
    private RvTimerVec timers;

    public RvSession() throws RvException {
	this(null,DEFAULT_PORT);
    }
    
    public RvSession(String hostname) throws RvException {
	this(hostname,DEFAULT_PORT);
    }

    public RvSession(String connectHostName, int connectPort)
      throws RvException {

	String localName = null;
	String remoteName = connectHostName;
	int remotePort = connectPort;

	RvMsg statusMsg;

	// A null host means the local machine, resolved to its name, so remoteName is non-null from
	// here on.
	if (remoteName==null) {
	    try {
		localName = InetAddress.getLocalHost().getHostName();
 		remoteName = localName;
	    } catch (UnknownHostException e) {
		throw new RvException("Could not find localhost",
		  RV_HOSTNAME_FAILURE,e);
	    }
	}

	try {
	    // Only socket creation is serialized across sessions; the streams are opened outside the
	    // lock.
	    synchronized (socketSync) {
		server = new Socket(remoteName, remotePort);
	    }
	    inStream = new DataInputStream(server.getInputStream());
	    outStream = new DataOutputStream(server.getOutputStream());

	} catch (UnknownHostException e) {
	    throw new RvException("Could not find host "+remoteName,
	      RV_HOSTNAME_FAILURE,e);
	} catch (IOException e) {

	    // If remoteName cannot be resolved, serverIsLocal stays false and the plain
	    // connect-failure exception is thrown.
	    boolean serverIsLocal = false;
	    try {
		serverIsLocal = InetAddress.getLocalHost().equals
		  (InetAddress.getByName(remoteName));
	    } catch (UnknownHostException ue) {
	    }

	    if (serverIsLocal) {
		// We can start up our own local rva
		try {
		    String cmd = "rva -listen tcp:" + Integer.toString(remotePort);
		    // Runs the command through /bin/sh -c when that file exists; otherwise the whole
		    // command string goes straight to exec.
		    if (new File("/bin/sh").exists()) Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", cmd });
		    else Runtime.getRuntime().exec(cmd);
		} catch (IOException ie) {
		    throw new RvException("Could not start local rva.",
		      RV_AGENT_NOT_FOUND,ie);
	        } catch (SecurityException se) {
		    throw new RvException("Could not start local rva.",
		      RV_AGENT_NOT_FOUND,se);
		}

		// Give the started rva time to come up, then retry the connection
		int tries=RVA_START_RETRIES;
		boolean succeeded=false;
		IOException lastException=null;
		// Post-decrement runs the body for tries 3, 2 and 1; setting tries to -1 on success makes
		// the next test -1 > 0 false and ends the loop.
		while (tries-->0) {
		    try {
			Thread.sleep(RVA_START_DELAY);
		    } catch (InterruptedException ie) {}
		    try {
			server = new Socket(remoteName, remotePort);
			inStream = new DataInputStream(server.getInputStream());
			outStream = new DataOutputStream(server.getOutputStream());
			succeeded=true;
			tries = -1;
		    } catch (IOException ioe) {
			lastException=ioe;
		    }
		}
		if (!succeeded) {
		    throw new RvException("Could not connect to Rendezvous Agent on "+remoteName+" at port "+remotePort,
		      RV_AGENT_NOT_FOUND,lastException);
		}
	    } else {
		throw new RvException("Could not connect to Rendezvous Agent on "+remoteName+" at port "+remotePort,
		  RV_AGENT_NOT_FOUND,e);
	    }
	}
	
	this.hostname = remoteName;
	this.port = remotePort;

	// The tables and timer thread are built only after a connection exists, so a failed connect
	// leaves them null.
	subToId = new Hashtable();
	idToListeners = new Hashtable();
	timers = new RvTimerVec();
	timerThread = new Thread(timers,"RvTimer thread");
	try {  // a security manager may refuse this
	    // Daemon, so the timer thread alone does not keep the JVM running; a refusal is ignored
	    // and the thread still starts.
	    timerThread.setDaemon(true);
	} catch (SecurityException se) {
	}
	timerThread.start();

	// The dispatch thread must be reading before init goes out, because the reply arrives on
	// inStream while this thread blocks in getValue.
	dispatchThread = new RvMsgDispatch(this,inStream,idToListeners);
	dispatchThread.start();
	Thread.yield();

	RvMsg initMsg = new RvMsg();
	initMsg.append("mtype","I");
	initMsg.append("uid","JAVA Client");
	initMsg.append("vmaj",VERSION_MAJOR);
	initMsg.append("vmin",VERSION_MINOR);
	initMsg.append("vupd",VERSION_UPDATE);

	// getValue returns null once RVA_STATUS_TIMEOUT ms pass with no reply.
	if ((statusMsg=enqueueStatus(initMsg).getValue(RVA_STATUS_TIMEOUT))==null) {
	    errTerm();
	    throw new RvException("No status from init msg.",RV_AGENT_NOT_FOUND);
	}
	
	// A non-zero sts is a refusal by the agent; its txt field becomes the message of exception
	// code 22.
	if (((Integer) statusMsg.get("sts")).intValue()!=0) {
	    errTerm();
	    throw new
	      RvException("rva: "+(String) statusMsg.get("txt"),
	      RV_AGENT_ERROR);
	}

	// Set only after the agent accepted init; a refused or unanswered init closes the connection
	// and stops the threads before its exception.
	isValid=true;
    }

    public String hostname() {
	return hostname;
    }

    public int port() {
	return port;
    }

    public boolean isValid() {
	return isValid;
    }

    public RvSender newSender(String eSubstr) throws RvException {
	return newSender(eSubstr,null);
    }

    /**
     * rSubstr may be null; the sender is given the session's current senderDelegate as it is
     * created.
     */
    public RvSender newSender(String eSubstr, String rSubstr)
      throws RvException {
	RvSender sender = new RvSender(this,eSubstr,rSubstr);
	sender.setDelegate(senderDelegate);
	return sender;
    }

    public RvListener newListener(RvDataCallback handler)
      throws RvException {
	return newListener(0L,handler,null);
    }

    public RvListener newListener(long alarm, RvDataCallback handler)
      throws RvException {
	return newListener(alarm,handler,null);
    }

    public RvListener newListener(RvDataCallback handler, Object closure)
      throws RvException {
	return newListener(0L,handler,closure);
    }

    /**
     * Inbox-style listener with no subject. It always gets a fresh listen ID and registers it with
     * an L message. The RvStatus for that message is kept on the listener as inboxStatus, and this
     * method does not wait for the reply.
     */
    public RvListener newListener(long alarm, RvDataCallback handler,
      Object closure) throws RvException {

	Vector newVector=new Vector();
	Integer newID=newListenId();

	RvListener listener = new RvListener(this,newID,null,alarm,
	  handler,closure);
	listener.setDelegate(listenerDelegate);
	newVector.addElement(listener);
	// The listener is in idToListeners before the L message is sent, so anything the dispatch
	// thread reads for this ID already has a target.
	idToListeners.put(newID,newVector);

	RvMsg listenMsg = new RvMsg();
        listenMsg.append("mtype","L");
	listenMsg.append("lid",newID);
	listener.inboxStatus = enqueueStatus(listenMsg);
	Thread.yield();
	return listener;
    }

    public RvListener newListener(String rSubstr, RvDataCallback handler)
      throws RvException {
	return newListener(rSubstr,0L,handler,null);
    }

    public RvListener newListener(String rSubstr, long alarm,
      RvDataCallback handler) throws RvException {
	return newListener(rSubstr,alarm,handler,null);
    }

    public RvListener newListener(String rSubstr, RvDataCallback handler,
      Object closure) throws RvException {
	return newListener(rSubstr,0L,handler,closure);
    }

    /**
     * Listeners on the same subject share one listen ID. The first one sends a J message to join
     * the subject; later ones are only appended to the existing Vector, with no message to the
     * agent. For example, two listeners on "a.b" both get ID 4 and only one J is sent.
     */
    public RvListener newListener(String rSubstr, long alarm,
      RvDataCallback handler, Object closure) throws RvException {

	RvListener listener;
	Integer listenID;

	if ((listenID=(Integer) subToId.get(rSubstr))==null) {
	    Vector newVector=new Vector();
	    Integer newID=newListenId();
	    listener = new RvListener(this,newID,rSubstr,alarm,
	      handler,closure);
	    subToId.put(rSubstr,newID);
	    newVector.addElement(listener);
	    idToListeners.put(newID,newVector);

	    RvMsg listenMsg = new RvMsg();
	    listenMsg.append("mtype","J");
	    listenMsg.append("sub",rSubstr);
	    listenMsg.append("lid",newID);
	    enqueue(listenMsg);
	} else {
	    listener = new RvListener(this,listenID,rSubstr,alarm,
	      handler,closure);
	    ((Vector) idToListeners.get(listenID)).addElement(listener);
	}
	listener.setDelegate(listenerDelegate);
	return listener;
    }

    public RvTimer newTimer(long interval, RvTimerCallback callback)
	throws RvException {
	return newTimer(interval, callback, RvTimer.RV_ONE_SHOT, null);
    }

    public RvTimer newTimer(long interval, RvTimerCallback callback,
	boolean repeating) throws RvException {
	return newTimer(interval, callback, repeating, null);
    }

    public RvTimer newTimer(long interval, RvTimerCallback callback, 
	boolean repeating, Object closure) throws RvException {
	return new RvTimer(this, interval, callback, repeating, closure);
    }

    /**
     * Fails with code 13 when the session is already invalid. Sending T, closing the socket and
     * cleanup all happen under the session lock, so they cannot interleave with errTerm.
     */
    public void term() throws RvException {
	RvMsg termMsg = new RvMsg();

	if (!isValid) {
	    throw new RvException("Terminated session",RV_TERMINATED_SESSION);
	}

	synchronized (this) {
	    termMsg.append("mtype","T");
	    enqueue(termMsg);

	    try {
		server.close();
	    } catch (IOException e) {
		throw new RvException("Invalid session",
		  RV_AGENT_DISCONNECTED, e);
	    }
	    cleanup();
	}
    }

    /**
     * Teardown used after an I/O failure: close errors are swallowed and no T message is sent,
     * since the stream has already failed.
     */
    void errTerm() {
	synchronized (this) {
	    try {
		if (server!=null) server.close();
	    } catch (IOException e) {
	    }

	    cleanup();
	}
    }


    /**
     * Stops the timer thread and drops the socket, streams, dispatch thread, tables and timers.
     * Afterwards isValid is false, and code reaching outStream, timers() or the tables sees null.
     */
    synchronized void cleanup() {
	timerThread.stop();
	hostname = null;
	port = 0;
	server = null;
	inStream = null;
        outStream = null;
	dispatchThread = null;
	subToId = null;
	idToListeners = null;
	isValid = false;
	timerThread = null;
	timers = null;
	Thread.yield();
	System.gc();
    }

    /**
     * The current delegate is passed to setDelegate of each sender or listener as this session
     * creates it.
     */
    public final RvDataFilter senderDelegate() { return senderDelegate; }
    public final void setSenderDelegate(RvDataFilter newDelegate) {
	senderDelegate = newDelegate;
    }
    public final RvDataFilter listenerDelegate() { return listenerDelegate; }
    public final void setListenerDelegate(RvDataFilter newDelegate) {
	listenerDelegate = newDelegate;
    }

    /**
     * Sends T only for a still-valid session, so one already ended by term or errTerm is not
     * terminated again.
     */
    protected void finalize() throws Throwable {
	if (isValid) {
	    term();
	}
	super.finalize();
    }
    
    /**
     * Publish with no status requested; the reply field is added only when rSubStr is non-null.
     */
    protected final void send(String subjectString, String rSubStr,
      Object dataObj) throws RvException {
        RvMsg thisMsg = new RvMsg();

        thisMsg.append("mtype","S");
        thisMsg.append("sub",subjectString);
	if (rSubStr != null) {
	    thisMsg.append("reply",rSubStr);
	}
        thisMsg.append("data",dataObj);
	enqueue(thisMsg);
    }

    /**
     * Registers a fresh inbox listener under a new ID before the R message is sent, so a fast
     * reply already has a target. The timeout serves as that listener's alarm. If sending fails,
     * listener.remove() is called before the exception is rethrown.
     */
    protected final RvListener sendRequest(String subjectString, 
      String rSubStr, Object data, long timeout, RvDataCallback handler,
      Object listenerClosure) throws RvException {

	RvListener listener;
	Vector newVector=new Vector();
	Integer newID=newListenId();
	listener = new RvListener(this,newID,null,timeout,
	  handler,listenerClosure);
	listener.setDelegate(listenerDelegate);
	newVector.addElement(listener);
	idToListeners.put(newID,newVector);
        RvMsg thisMsg = new RvMsg();
        thisMsg.append("mtype","R");
        thisMsg.append("sub",subjectString);
	if (rSubStr != null) {
	    thisMsg.append("reply",rSubStr);
	}
        thisMsg.append("data",data);
	thisMsg.append("lid",newID);

	try {
	    listener.inboxStatus = enqueueStatus(thisMsg);
	} catch (RvException rve) {
	    listener.remove();
	    throw rve;
	}
	Thread.yield();
	return listener;
    }

    /**
     * Ignores a listener whose ID is not in idToListeners, and a session whose table is already
     * null. C goes to the agent only when the last listener under an ID is removed, matching the
     * single J sent in newListener.
     */
    protected final void close(RvListener listener) throws RvException {
	Integer listenID = listener.lid;
	Vector existingVector;

	if (idToListeners!=null &&
	  (existingVector=(Vector) idToListeners.get(listenID))!=null) {

	    existingVector.removeElement(listener);

	    if (existingVector.size()==0) {
		idToListeners.remove(listenID);
		if (!listener.isInbox()) subToId.remove(listener.subject()); // inbox IDs are not in subToId
		RvMsg closeMsg = new RvMsg();
		closeMsg.append("mtype","C");
		closeMsg.append("lid",listenID);
		enqueue(closeMsg);
	    }
	}
    } 

    /**
     * Synchronized so concurrent callers never get the same ID; IDs count up from 0 within each
     * session.
     */
    private final synchronized Integer newListenId() {
	Integer r = new Integer(listenId);
	listenId++;
	return r;
    }

    // These propagate the exceptions out to the API calls, but term
    // the problem sessions
    protected final synchronized void enqueue(RvMsg theMsg)
      throws RvException {
	theMsg.toByteArray();
	// The synchronized method keeps whole messages from different threads from interleaving on
	// outStream. On an I/O error, errTerm tears the session down before code 12 is thrown, so the
	// exception also means the session is now invalid.
	try {
	    RvMsg.writeMsg(outStream, theMsg);
	    outStream.flush();
	} catch (IOException e) {
	    e.printStackTrace();
	    errTerm();
	    throw new RvException("Invalid Session",RV_AGENT_DISCONNECTED, e);
	}
    }  

    /**
     * Adds mploy=1 and this status's request ID as mid, so a reply can be matched back through
     * RvStatus.getForID. If the send fails, the status is resolved with null before the rethrow,
     * which also removes it from the shared request table.
     */
    final RvStatus enqueueStatus(RvMsg theMsg)
      throws RvException {
	RvStatus status = new RvStatus();
	theMsg.append("mploy",1);
	theMsg.append("mid",status.requestID());
	try {
	    enqueue(theMsg);
	} catch (RvException e) {
	    status.setValue(null);
	    throw e;
	}
	return status;
    }

    RvTimerVec timers() {
	return timers;
    }
} // RvSession
