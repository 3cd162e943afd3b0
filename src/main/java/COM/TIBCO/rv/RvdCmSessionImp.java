/*
 * Adds certified-delivery operations to the native-backed session. start stores the configuration
 * and, when nativeCallOnly is true, runs one of two native initializers: one for the ledger and
 * relay-agent settings, the other for scheduler weight, heartbeat and activation. Each later
 * operation is synchronized on the session and throws RV_TERMINATED_SESSION once isValid is false.
 * Otherwise it hands its arguments to a matching native method. Senders and certified listeners
 * created here get the session's delegate objects attached before they are returned. A request
 * combines a fresh inbox listener with a certified send.
 */
package COM.TIBCO.rv;

class RvdCmSessionImp extends RvdSessionImp {
	
	static {
		// Runs when the class is first initialized, so the library is loaded before any nat method
		// below can be reached. Java initializes the superclass first, so its own library load
		// happens before this one.
		RvSessionImp.loadLibrary("rvjcm");
	}

	String name;
	String ledgerName;
	/**
	 * Taken from the ledger overload of start; the scheduler overload always sets it to true.
	 */
	boolean requireOld;
	/**
	 * Session default used by newCertifiedSender when the caller passes a negative time limit.
	 */
	long defaultTimeLimit;
	String relayAgent;
	private byte [] CMinfo;
	/**
	 * These three scheduler settings are assigned only by the scheduler overload of start, which
	 * also passes them straight to natInitQ.
	 */
	int schedulerWeight;
	int schedulerHeartbeat;
	int schedulerActivation;

	RvdCmSessionImp() { }

	synchronized void start( RvCmSession session, 
				 String service, 
				 String network, 
				 String daemon,
				 String name, 
				 String ledgerName, 
				 boolean requireOld,
				 long defaultTimeLimit,
				 String relayAgent,
				 boolean nativeCallOnly
				 ) 
		throws Exception {
		// The superclass start runs first; if it throws, none of the certified fields below are
		// assigned.
		super.start(session, service, network, daemon);

		this.name = name;
		this.ledgerName = ledgerName;
		this.requireOld = requireOld;
		this.defaultTimeLimit = defaultTimeLimit;
		this.relayAgent = relayAgent;
		// When nativeCallOnly is false, only the Java fields are recorded and no native certified
		// setup is run.
		if( nativeCallOnly == true )
			natInit();
	}

	synchronized void start( RvCmSession session, 
				 String service, 
				 String network, 
				 String daemon,
				 String name, 
				 int schedulerWeight,
				 int schedulerHeartbeat,
				 int schedulerActivation,
				 long defaultTimeLimit,
				 boolean nativeCallOnly
				 ) 
		throws Exception {
		super.start(session, service, network, daemon);

		// This overload never assigns relayAgent.
		this.name = name;
		this.ledgerName = null;      // only used in non-scheduler ledgered mode
		this.requireOld = true;
		this.defaultTimeLimit = defaultTimeLimit;
		this.schedulerWeight = schedulerWeight;
		this.schedulerHeartbeat = schedulerHeartbeat;
		this.schedulerActivation = schedulerActivation;
		if( nativeCallOnly == true )
			natInitQ( schedulerWeight, schedulerHeartbeat, schedulerActivation );
	}

	synchronized void allowListener( String subject ) throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natAllowListener( subject );
	}

	synchronized void disallowListener( String subject ) throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natDisallowListener( subject );
	}

	synchronized RvCmSender newCertifiedSender( String subject,
						    String inbox,
						    long defaultTimeLimit )
		throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		// A negative limit selects the session default: -1 with a session default of 60 gives the
		// sender 60, while 0 is kept as given.
		if (defaultTimeLimit < 0) {
			defaultTimeLimit = this.defaultTimeLimit;
		}
		RvCmSender sender = new RvCmSender( session, subject, inbox, defaultTimeLimit );
		sender.setDelegate( senderDelegate );
		return sender;
	}

	synchronized int sendCertified( String subject, 
									String inbox, 
									Object message, 
									long timelimit
									)
		throws RvException {
			if ( ! isValid ) {
				throw new RvException("Terminated session", RV_TERMINATED_SESSION);
			}
			// An RvMsg goes out as is, with false for the last argument. Any other object is
			// stored under the field "data" of a new RvMsg and sent with true, marking that the
			// wrapper was built here.
			if ( message instanceof RvMsg ) {
				return natSendCertified( subject, inbox, message, timelimit, false );
			} else {
				RvMsg msg = new RvMsg();
				msg.append("data", message );
				return natSendCertified( subject, inbox, msg, timelimit, true );
			}
	}

	synchronized RvCmListener sendCertifiedRequest( String subject,
													Object message, 
													long timelimit,
													RvCmDataCallback cb, 
													Object appClosure,
													RvCmSender.SequenceNumberBox seqBox
													)
		throws RvException {
			if ( ! isValid ) {
				throw new RvException("Terminated session", RV_TERMINATED_SESSION);
			}
			RvCmListener listener = newCertifiedListener(null, timelimit, cb, appClosure);
			// The listener is created first because its subject is passed as the inbox of the
			// certified send. The int returned by sendCertified is copied into seqBox when one is
			// supplied. Both calls reenter this object's monitor, which Java permits for the
			// thread already holding it.
			int seq = sendCertified( subject, listener.subject(), message, timelimit );
			if ( seqBox != null ) {
				seqBox.sequenceNumber = seq;
			}
			return listener;
	}

	synchronized RvCmListener newCertifiedListener( String subject, 
													long queueLimit,
													RvCmDataCallback cb, 
													Object appClosure 
													)
		throws RvException {
			if ( ! isValid ) {
				throw new RvException("Terminated session", RV_TERMINATED_SESSION);
			}
			RvCmListener listener = new RvCmListener(session, subject, queueLimit, cb, appClosure);
			listener.setDelegate( listenerDelegate );
			natCertifiedListen( listener );
			return listener;
	}

	protected synchronized void close( RvListener listener ) throws RvException {
		if (!isValid) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		// Certified listeners are closed by the certified native call. Any other listener goes to
		// the superclass close, which drops it from that session's listener table before closing
		// it natively.
		if (listener instanceof RvCmListener) {
			natCertifiedClose( (RvCmListener)listener );
		} else {
			super.close( listener );
		}
	}

	synchronized void addListener( RvCmSender sender, String listener ) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		// Passes the sender's subject string, not the sender object, along with the listener name.
		natAddListener( sender.subject, listener );
	}

	synchronized void removeListener( RvCmSender sender, String listener ) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natRemoveListener( sender.subject, listener );
	}

	synchronized void reviewLedger( String ledger, RvCmReviewCallback cb, Object appClosure )
		throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natReviewLedger( ledger, cb, appClosure );
	}

	synchronized void noAutoConfirm( RvCmListener listener ) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natNoAutoConfirm( listener );
	}

	synchronized void confirm( RvCmListener listener, String subject, String inbox, int tag )
		throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		// A null subject selects the native confirm that takes no subject; otherwise the subject
		// is forwarded as well.
		if ( subject == null ) {
			natConfirm( listener, inbox, tag );
		} else {
			natConfirmSubject( listener, subject, inbox, tag );
		}
	}

	synchronized void syncLedgerFile() throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natSyncLedgerFile();
	}

	/**
	 * Each setter and getter from here on goes straight to native code after the validity check;
	 * no value is kept on the Java side.
	 */
	public synchronized void setAcceptTime(int seconds) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natSetAcceptTime( seconds );
	}

	public synchronized int acceptTime() throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		return natAcceptTime();
	}

	public synchronized void setCompleteTime(int seconds) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natSetCompleteTime( seconds );
	}

	public synchronized int completeTime() throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		return natCompleteTime();
	}

	public synchronized void setListenerWeight(int weight) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natSetListenerWeight( weight );
	}

	public synchronized int listenerWeight() throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		return natListenerWeight();
	}
	
	public synchronized void setListenerTasks( int tasks ) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natSetListenerTasks( tasks );
	}
	
	public synchronized int listenerTasks( ) throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		return natListenerTasks( );
	}
	
	public synchronized void connectToRelayAgent() throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natConnect();
	}
	
	public synchronized void disconnectFromRelayAgent() throws RvException {
		if ( ! isValid ) {
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);
		}
		natDisconnect();
	}

	// native method declarations
	synchronized native void natInit();
 
	/**
	 * Receives the same three scheduler values that the scheduler overload of start stores in its
	 * fields.
	 */
	synchronized native void natInitQ( int schedulerWeight, 
									   int schedulerHeartbeat, 
									   int schedulerActivation
									   );

	private synchronized native void natAllowListener( String subject );

	private synchronized native void natDisallowListener( String subject );

	/**
	 * Its int result is what sendCertified returns and sendCertifiedRequest stores as the sequence
	 * number. wrapped is true only when sendCertified built the RvMsg around a non-message object.
	 */
	private synchronized native int natSendCertified( String subject, 
													  String inbox, 
													  Object message, 
													  long timelimit,
													  boolean wrapped );

	private synchronized native void natCertifiedListen( RvCmListener listener );

	private synchronized native void natCertifiedClose( RvCmListener listener );


	private synchronized native void natAddListener( String sender, String listener );

	private synchronized native void natRemoveListener( String sender, String listener );

	private synchronized native void natNoAutoConfirm( RvCmListener listener );

	private synchronized native void natConfirm( RvCmListener listener, String inbox, int tag );

	private synchronized native void natConfirmSubject( RvCmListener listener, String subject, String inbox, int tag );

	private synchronized native void natReviewLedger( String ledger, RvCmReviewCallback cb, Object appClosure );

	private synchronized native void natSyncLedgerFile();

	private synchronized native void natSetAcceptTime(int seconds);
	private synchronized native void natSetCompleteTime(int seconds);

	private synchronized native void natSetListenerWeight(int weight);
	private synchronized native void natSetListenerTasks(int tasks);

	private synchronized native int natAcceptTime();
	private synchronized native int natCompleteTime();

	private synchronized native int natListenerWeight();
	private synchronized native int natListenerTasks();
	
	private synchronized native void natConnect();
	private synchronized native void natDisconnect();

}
