package COM.TIBCO.rv;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class RvaSessionImp extends RvSessionImp implements RvConstants, RvErrors {

    static final int DEFAULT_PORT = 7600;
    static final int RVA_START_RETRIES = 3;
    static final int RVA_START_DELAY = 2000;
    static final int RVA_STATUS_TIMEOUT = 15000;

    private static Object socketSync = new Object(); // sync socket creation

    /*
     * Each session instance keeps track of its host, connection, streams
     * and the internal dispatch thread.  It also keeps track of the
     * subject strings for each listener and the application listener objects.
     */
    private String      hostname;
    private int         port;
    private Socket              server;
    private DataInputStream     inStream;
    private DataOutputStream    outStream;
    private RvMsgDispatch       dispatchThread;
    private Hashtable           subToId;
    private Hashtable           idToListeners;
    private int                 listenId;
    private boolean             localHost = false;
    protected boolean           dbgtunnel = false;

    /*******/

    // Our default is we allow HTTP tunneling if we can't connect to the Agent daemon directly.
    //
    private boolean    httpTunnelEnabled  = true;
    // But we also allow our applications to force using HTTP tunneling.
    //
    private boolean    httpTunnelEnforced = false;
    // Our internal object to help deal with HTTP tunneling
    //
    private RvaHttpTunnel tunnel;
    // Allow apps to detect if we've actually resorted to using HTTP tunneling (an apps that have forced using
    // it through the constructor will also see tunneling be true).
    //
    private boolean    tunneling          = false;

    public RvaSessionImp() {}

    public boolean isHttpTunneling() {
	return tunneling;
    }

    /*******/

    void start(RvSession session, 
    		   Object hostnsrv, 
    		   Object portNumber, 
    		   Object tunnelMode
    		  )
	throws Exception {
	super.start(session, hostnsrv, portNumber, tunnelMode);
	try {
	int port = (portNumber != null ? ((Integer) portNumber).intValue() : RvaSessionImp.DEFAULT_PORT);
	int mode = (tunnelMode != null ? ((Integer) tunnelMode).intValue() : 0);
	if ( port == 0 )
	    port = RvaSessionImp.DEFAULT_PORT;
	/*******/
	// mode 1 forces HTTP tunneling, mode -1 disables it
	if( mode == 1 ) {
	    httpTunnelEnforced = true;
	} else if ( mode == -1 ) {
	    httpTunnelEnabled = false;
	}
	/*******/
	RvException error = null;
	/*******/
	if ( httpTunnelEnforced == false ) {
	    error = rvaSessionImpStart( (String) hostnsrv, port );
	    if ( error == null ) {
		return;
	    }
	}
	if ( httpTunnelEnabled ) {
	    createHttpTunnel( (String)hostnsrv, port );
	} else {
	    throw error;
	}
	} catch (Exception e) { errTerm(); throw e; } // stop the event thread started above
    }

    private void createHttpTunnel( String host, int port ) 
	throws RvException {
	hostname = host;
	this.port = port;
	subToId = new Hashtable();
 	idToListeners = new Hashtable();
	try {
	    tunnel = new RvaHttpTunnel( this, idToListeners );
	    tunnel.start(null, host, port);
	    tunneling = true;
	} catch(RvException e) {
	    tunnel = null;
	    tunneling = false;
	    throw e;
	}
	isValid = true;
    }

    public RvException rvaSessionImpStart( String hostnsrv, int port ) 
	throws RvException {
	boolean bexcept = false;
	RvException rve = null;
	if ( hostnsrv == null) {
	    try {
		hostnsrv = InetAddress.getLocalHost().getHostName();
	    } catch (UnknownHostException uhe) {
		throw new RvException("Could not find localhost", RV_HOSTNAME_FAILURE, uhe);
	    }
	    localHost = true;
	}
	try {
	    synchronized(socketSync) {
		server = new Socket(hostnsrv, port);
	    }
	    inStream = new DataInputStream(server.getInputStream());
	    outStream = new DataOutputStream(new BufferedOutputStream(server.getOutputStream(), 1024));
	} catch (UnknownHostException uhe) {
	    rve = new RvException("Could not find host "+hostnsrv, RV_HOSTNAME_FAILURE, uhe);
	    bexcept = true;
	} catch (IOException ioe) {
	    rve = new RvException("Could not connect to Rendezvous Agent on "+hostnsrv
				  +" at port "+port, RV_AGENT_NOT_FOUND, ioe);
	    bexcept = true;
	} catch (Exception e) {
	    rve = new RvException("Could not connect to Rendezvous Agent on "+hostnsrv
				  +" at port "+port, RV_AGENT_NOT_FOUND, e);
	    bexcept = true;
	}
	hostname = hostnsrv;
	this.port = port;
	if ( rve != null )	{
	    if ( localHost || ! bexcept || ! httpTunnelEnabled ) { // If error then throw or return exception...
		throw rve;
	    } else {
		return rve;
	    }
	}
	subToId = new Hashtable();
	idToListeners = new Hashtable();   
	dispatchThread = new RvMsgDispatch(this, inStream, idToListeners, false);
	dispatchThread.start();
	Thread.yield();

        /*
         * Send the init message to the agent daemon
         */

	RvMsg    imsg = new RvMsg();
	imsg.append("mtype", "I"); // message type init
	imsg.append("uid", "JAVA Client");
	imsg.append("vmaj", session.VERSION_MAJOR);
	imsg.append("vmin", session.VERSION_MINOR);
	imsg.append("vupd", session.VERSION_UPDATE);

	RvMsg    rtn;
	rtn = enqueueStatus(imsg).getValue(RVA_STATUS_TIMEOUT);
	if (rtn == null) {
	    throw new RvException("No status from init msg.", RV_AGENT_NOT_FOUND);
	} else if (((Integer)rtn.get("sts")).intValue() != 0) {
	    throw new RvException("rva: "+((String)rtn.get("txt")),
				  RV_AGENT_ERROR);
	}
	isValid = true;
	return null;
    }

    public String hostname() {
	return hostname;
    }

    public int port() {
	return port;
    }

    /*
     * Add an event listener to this session.
     * Note: If passed a null subject (rvd inbox) this method
     * always returns true, indicating first use (need to notify server)
     */
    private synchronized boolean addListener(RvListener listener, String subject) {
	Integer lid;
	Vector vec;

	lid = null;
	if ( subject != null )	{
	    lid = (Integer)subToId.get(subject);
	}
	if (lid == null) { // First use of subject or rvd inbox
	    /*
	     * This is a new Rv subject on this connection or
	     * an rvd inbox.  Create a new vector for all the listeners
	     * and add the vector to the event listeners table
	     * with a new listener id.
	     */
	    vec = new Vector();
	    lid = newListenId();
	    listener.lid = lid;
	    if ( subject != null )	{
		subToId.put(subject, lid);
	    }
	    vec.addElement(listener);
	    idToListeners.put(lid, vec);
            return true;
	} else {
	    listener.lid = lid;
	    vec = (Vector)idToListeners.get(lid);
	    vec.addElement(listener);
	    return false;
	}
    }

    public RvListener newListener(String subject, long queueLimit,
				  RvDataCallback callback,
				  Object appClosure)
	throws RvException {
	RvListener listener = super.newListener(subject, queueLimit, callback, appClosure);
	if (addListener(listener, subject) == true) {
	    RvMsg    join = new RvMsg();
	    if (subject != null) {
		join.append("mtype", "J"); // join subject
		join.append("sub", subject);
	    } else {
		join.append("mtype", "L"); // listen on an inbox
	    }
	    join.append("lid", listener.lid);
	    if ( subject != null )	{
		enqueue(join);
	    } else {
		listener.inboxStatus = enqueueStatus(join);
	    }
	}
	return listener;
    }

    public void term() throws RvException {
	if ( ! isValid )	{
	    throw new RvException("Terminated session", RV_TERMINATED_SESSION);
	}
	synchronized (this) {
	    if ( tunneling && tunnel != null ) {
		tunnel.closePipe();
	    }
	    RvMsg endmsg = new RvMsg();
	    endmsg.append("mtype", "T"); // endSession type=T
	    enqueue(endmsg);
	    if ( ! tunneling ) {
		try {
		    server.close();
		} catch(IOException e) {
		    throw new RvException("Invalid session", RV_AGENT_DISCONNECTED, e);
		}
	    }
	    cleanup();
	}
    }

    void errTerm() {
	synchronized (this) {
	    if ( ! tunneling ) {
		try {
		    if ( server != null ) {
			server.close();
		    }
		} catch(IOException ioe) {
		}
	    }
	    cleanup();
	}
    }

    synchronized void cleanup(){
	super.cleanup();
	hostname = null;
	port = 0;
	server = null;
	inStream = null;
	outStream = null;
	dispatchThread = null;
	subToId = null;
	idToListeners = null;
	if ( tunneling && tunnel != null ) {
	    tunnel.cleanup();
	    tunnel = null;
	}
	isValid = false;
	Thread.yield();
    }

    protected void onDisconnected( Hashtable listenerTable ) {
	int errorCode;
	synchronized ( this ) {
	    if ( isValid ) {
		errTerm();
		errorCode = RV_AGENT_DISCONNECTED;
	    } else {
		errorCode = RV_TERMINATED_SESSION;
	    }
	}
	if ( listenerTable != null ) {
	    Hashtable clone = (Hashtable)listenerTable.clone();
	    Enumeration em = clone.elements();
	    while ( em.hasMoreElements() ) {
		Vector cloneVector = (Vector)((Vector)em.nextElement()).clone();
		Enumeration listeners = cloneVector.elements();
		while ( listeners.hasMoreElements() ) {
		    RvListener l = (RvListener)listeners.nextElement();
		    Object handler = l.handler();
		    if ( handler instanceof RvErrorCallback ) {
			((RvErrorCallback)handler).onError( errorCode, l );
		    }
		}
	    }
	}
    }


    // Clean up the session even if the client doesn't do it
    //
    protected void finalize() throws Throwable {
	if ( isValid ) {
	    term();
	}
	super.finalize();
    }

    protected final void send( String subject, String reply, Object data )
	throws RvException {
        RvMsg smsg = new RvMsg();
        smsg.append("mtype", "S");  /* send */
        smsg.append("sub", subject);
        if ( reply != null ) {
            smsg.append("reply", reply);
        }
        smsg.append("data", data);
        enqueue(smsg);
    }

    protected final RvListener sendRequest( String subject, String reply, Object data, long queueLimit,
					    RvDataCallback cb, Object appClosure )
	throws RvException {
	RvListener listener;

        listener = super.newListener(null, queueLimit, cb, appClosure);
	addListener(listener, null);
        RvMsg    smsg = new RvMsg();
	smsg.append("mtype", "R"); // request
	smsg.append("sub", subject);
	smsg.append("data", data);
	smsg.append("lid", listener.lid);
	try {
	   listener.inboxStatus = enqueueStatus(smsg);
	} catch (RvException rve) {
            listener.remove();
	    throw rve;
	}
	Thread.yield();
	return listener;
    }

    protected final synchronized void close( RvListener listener ) throws RvException {
	Vector vec;
	Integer lid;

	lid = listener.lid;
	if (idToListeners != null) {
	    vec = (Vector)idToListeners.get(lid);
	    if (vec != null) { // just in case
		vec.removeElement(listener); // drop this listener
		if (vec.size() == 0) {
                    // No listeners are left for this subject,
                    // so unregister it from the agent
                    // and forget about it locally.
		    idToListeners.remove(lid);
		    subToId.remove( listener.subject() );
		    RvMsg    bye = new RvMsg();
		    bye.append("mtype", "C"); // close subject
		    bye.append("lid", lid);
		    enqueue(bye);
		}
	    }
	}	
    }
	
    /*
     * Returns a new and unique listener id.  Ids are not reused.
     */
    private final synchronized Integer newListenId() {
	Integer ret = new Integer(listenId);
	listenId++;
	return ret;
    }

    /*
     * Use this method to send msg's to the agent, either over the socket
     * or through the HTTP tunnel.  If writing fails the session is terminated.
     */
    private final synchronized void enqueue( RvMsg msg )
	throws RvException {
	if ( tunneling ) {
	    if ( isValid && tunnel != null ) {
		tunnel.enqueue( msg );
	    } else {
		throw new RvException("Invalid Session", RV_AGENT_DISCONNECTED);
	    }
	} else {
	    try {
		RvMsg.writeMsg(outStream, msg);
		outStream.flush();
	    } catch ( IOException e ) {
		e.printStackTrace();
		errTerm();
		throw new RvException("Invalid Session", RV_AGENT_DISCONNECTED, e);
	    }
	}
    }

    private final RvStatus enqueueStatus( RvMsg msg )
	throws RvException {
	if ( tunneling ) {
	    if ( isValid && tunnel != null ) {
		return tunnel.enqueueStatus( msg );
	    } else {
		throw new RvException("Invalid Session", RV_AGENT_DISCONNECTED);
	    }
	} else {
	    RvStatus status = new RvStatus();
	    msg.append("mploy", 1); // msg payload
	    msg.append("mid", status.requestID()); // request ID
	    try {
		enqueue(msg);
	    } catch (RvException rve) {
		status.setValue(null);
		throw rve;
	    }
	    return status;
	}
    }
}
