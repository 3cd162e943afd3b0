/*
 * Binds a session to native code. Loading the class loads the native library and initializes
 * process-wide native state, and it exits the process if either step fails. start checks that the
 * Java and native versions match, ensures one shared dispatch thread is running, then initializes
 * this session's native structure. Listens, sends and closes are forwarded to native methods under
 * the session lock. The listeners table lets term close every listener still open.
 */
package COM.TIBCO.rv;

import java.util.Enumeration;
import java.util.Hashtable;

class RvdSessionImp extends RvSessionImp implements RvErrors, RvConstants {

	private String      service;
	private String      network;
	private String      daemon;

	/*
	 * Use this to sync dispatch initialization.
	 */
	private static Thread dispatch = null;
	/**
	 * Guards the check and assignment of dispatch, so concurrent starts create at most one
	 * dispatch thread.
	 */
	private static Object dispatchSync = new Object();

	/*
	 * Use this to interact with the dispatch thread when it is initialized.
	 */
	static Object dispatchStartSync = new Object();
	private static boolean jvmStarted;
	byte []Csession;
	/*
	 * Set if exception occurs when starting dispatcher.
	 * Check after dispatcher is started to set if invalid.
	 */
	RvException dispatchException;
  
	/**
	 * Used as a set: each listener is stored as both key and value.
	 */
	private Hashtable listeners = new Hashtable();

	static {
		try { 
			RvSessionImp.loadLibrary("rvj");
			/*
			 * Initialize all the global resources
			 * for this process
			 */
			natStaticInit();
		} catch (Exception e ) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public RvdSessionImp() {
		super();
	}

	synchronized void start( RvSession    session, 
							 Object   service,
							 Object   network,
							 Object   daemon)
		throws Exception {
		super.start(session, service, network, daemon);
		try {
			this.service = (String)service;
			this.network = (String)network;
			this.daemon = (String)daemon;
			// natShlibVersion is called a second time only to build the message when the versions
			// differ.
			if (RvSession.VERSION_STRING.equals(natShlibVersion()) == false) {
				throw new RvException("Java class / shared library version mismatch."
								+" (\""+RvSession.VERSION_STRING+"\" != \""+natShlibVersion()+"\")");
			}
			/*
			 * Create and start a thread for our event manager
			 * if this is the first RVD Session.
			 */
			synchronized (dispatchSync) {
				if (dispatch == null) {
					// The thread takes this session as its owner, so a failure to start the loop
					// is written to this session's dispatchException.
					Thread newDispatch = new RvdDispatchThread(this, "RvdEventManager");
					try {
						// If the security manager refuses, the exception is ignored and the thread
						// keeps its default daemon setting.
						newDispatch.setDaemon(true);
					}catch ( SecurityException e ) {
					}
					newDispatch.start();
					synchronized ( dispatchStartSync ) {
						boolean jvmStartInterupt = false;
						// a failure may have been signalled before this wait began
						while ( !jvmStarted && dispatchException == null && !jvmStartInterupt ) {
							try {
								dispatchStartSync.wait(); // let dispatcher start
								// Set after any return from wait, so the loop ends after the first
								// wakeup instead of waiting again.
								jvmStartInterupt = true;
							} catch ( InterruptedException interruptEx ) {
							}
						}
						if ( dispatchException != null ) {
							System.out.println( "**DispatchException was not null!" );
							throw dispatchException;
						}
					}
					// Assigned only after a successful start, so after a failure the next session
					// will try to create a new thread.
					dispatch = newDispatch;
				}
			}
			natInit();			// Initialize the native control structure
			isValid = true;
		} catch(Exception e) {
			// On any failure the base session state is cleaned up before the exception is
			// rethrown; isValid is never set here.
			super.cleanup();
			throw e;
		}
	}

	public synchronized RvListener newListener( String         subject,
									  long           queueLimit,
									  RvDataCallback cb,
									  Object    appClosure)
	throws RvException {
		if ( ! isValid ) 	{
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		RvListener listener = super.newListener(subject, queueLimit, cb, appClosure);
		natListen(listener);
		listeners.put(listener, listener);
		return listener;
	}

	protected synchronized void send( String subject, String reply, Object message )
	throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		if ( message instanceof RvMsg ) {
			natSend(subject, reply, message, false);
		} else {
			RvMsg msg = new RvMsg();
			msg.append("data", message);
			natSend(subject, reply, msg, true);
		}
	}

	protected synchronized RvListener sendRequest( String  subject,
										 String  reply,
										 Object message,
										 long           queueLimit,
										 RvDataCallback cb,
										 Object    appClosure)
	throws RvException {
		RvListener listener;

		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		// The listener is created with a null subject, and its subject() is then passed as the
		// reply of the send.
		listener = newListener(null, queueLimit, cb, appClosure);
		send(subject, listener.subject(), message);
		return listener;
	}

	protected synchronized void close( RvListener listener ) throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		listeners.remove(listener);
		natClose(listener);
	}

	public synchronized void term() throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		// Cleared before the native teardown, so calls made afterwards fail with
		// RV_TERMINATED_SESSION. An error closing one listener is ignored so that every remaining
		// listener is still closed.
		isValid = false;
		natTerm();
		Enumeration e = listeners.keys();
		while ( e.hasMoreElements() ) {
			try {
				natClose((RvListener)e.nextElement()); // clean up listeners in C
			} catch (RvException rve) {
				// Do nothing
			}
		}
		listeners = null;
		super.cleanup();
	}

	/**
	 * Throws an RvException carrying the given message and status code.
	 */
	static void throwRvException(String msg, int status) throws RvException {
		throw new RvException(msg, status);
	}

	// Native method declarations.
        private static native void natStaticInit();
	private final synchronized native void natInit();
	/**
	 * Runs the native event loop on the dispatch thread. It receives the lock object that start
	 * waits on and throws RvException if the loop cannot start.
	 */
	final native void natRunDispatch(Object dispatchStartSync)
	    throws RvException;
	private final synchronized native void natListen(RvListener listener);
	private final synchronized native void natSend(String subject,
												   String reply,
												   Object data, 
												   boolean newData);
	private final synchronized native void natClose(RvListener listener)
	    throws RvException;
	private final synchronized native void natTerm();

	private static native String natShlibVersion();
}
