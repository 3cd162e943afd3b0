package COM.TIBCO.rv;

/** Session object.  A session object is the handle to a connection to a 
particular information network.

To use a session object:
-# Create it with one of the RvSession constructors.
-# Create sender objects with newSender().
-# Create listener objects with newListener().
-# Create timer objects with newTimer().
-# Terminate it with term() when finished.
@see RvSender
@see RvListener
@see RvTimer
*/

public class RvSession implements RvConstants, RvErrors
{

public static final Integer	VERSION_MAJOR = new Integer(rvjava_id.version_major.intValue());
public static final Integer	VERSION_MINOR = new Integer(rvjava_id.version_minor.intValue());
public static final Integer	VERSION_UPDATE = new Integer(rvjava_id.version_update.intValue());
public static final String	VERSION_STRING =
	new String("5.3.11")
	;
	
RvSessionImp	imp;

// WARNING:	following statics must be initialized to meaningful value
//			before first call to debug!
private static String debugString = null;
private static long	debugFlags;
static final long
RV_DEBUG_ALL	= 0X7FFFFFFFFFFFFFFFL;
static final long
RV_DEBUG_DLL	= 0X0000000000000001;


static
{
	try
	{
		if (System.getProperty("rv.preload") != null)
			Class.forName("COM.TIBCO.rv.RvdSessionImp");
	}
	catch (ClassNotFoundException e)
		{}
	catch (SecurityException se)
		{}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
	

static boolean
debug(long flags)	
{
	if (debugString == null)
	{
		String dbStr = null;
		try {
			dbStr = System.getProperty("rv.debug");
			debugFlags = Long.parseLong(dbStr);
		} catch (SecurityException | NumberFormatException e) {
		} finally {
	
			debugString = dbStr == null ? "" : dbStr;
		}
	}
	
	if ((debugFlags & flags) == 0)
		return false;			
	else
		return true;
}		

/** Create a new RVD session handler. 
@exception RvException
*/	
protected void
createImp(String service
	,String network
	,String daemon)
	throws RvException
{	
	try
	{
		String className = "COM.TIBCO.rv.RvdSessionImp";
		imp = (RvSessionImp)Class.forName(className).newInstance();
		imp.start(this, service, network, daemon);
	}
	catch (RvException rve)
	{
		throw rve;
	}
	catch (Exception e)
	{
		throw new RvException("Can't create rvd session handler.", RV_INIT_FAILURE, e);
	}	
}

/** Create a new RVA session handler.  A service number of 0 is passed on as null.
@exception RvException
*/	
protected void
createImp(String aDataNetIP
	, int    aServiceNum
	, int    aPort)
	throws RvException
{	
	try {		
		String className = "COM.TIBCO.rv.RvaSessionImp";
		imp = (RvSessionImp)Class.forName(className).newInstance();
		if (aServiceNum != 0)
		{
			imp.start(this, aDataNetIP, new Integer(aServiceNum), new Integer(aPort));
		}
		else
		{
			imp.start(this, aDataNetIP, null, new Integer(aPort));
		}
	}
	catch (RvException rve)
	{
		throw rve;
	}
	catch (Exception e)
	{
		throw new RvException("Can't create rva session handler.", RV_INIT_FAILURE, e);
	}	
}


// Construction
/** Create a new RVD session with default parameters.
@exception RvException
*/
public RvSession() throws RvException
	{
		this.createImp(null, null, null);
	}
	
/** Create a new RVA session. 
@param service Passed to the RVA session handler.
@exception RvException
*/	
public RvSession(String service) throws RvException
	{
		this.createImp(service, 0, 0);
	}

/** Create a new RVA session.
	@param serviceIP Passed to the RVA session handler.
	@param service Service number; 0 means none.
	@exception RvException 
*/
public RvSession(String serviceIP, int service) throws RvException
	{
		this.createImp(serviceIP, service, 0);
	}

/** Create a new RVA session.
	@param serviceIP Passed to the RVA session handler.
	@param service Service number; 0 means none.
	@param network Port number passed to the RVA session handler.
	@exception RvException */
public RvSession(String serviceIP, int service, int network) throws RvException
	{
		this.createImp(serviceIP, service, network);
	}

/** Create a new RVD session.
@param serviceIP Service parameter for the RVD session handler.
@param dataNet Network parameter for the RVD session handler.
@param daemon Daemon parameter for the RVD session handler.
@exception RvException
*/
public RvSession(String serviceIP, String dataNet, String daemon) throws RvException
	{
		this.createImp(serviceIP, dataNet, daemon);
	}
	

/** Return true if the session is still valid.
@return True the session is valid, false if not.
*/
public boolean
isValid()
	{return imp.isValid;}

/** Return true if an RVA session is tunneling rvhttp.
	@return True if RvSession is using HTTP tunneling.
	*/
public boolean
isHttpTunneling()
{
	if (imp == null || !(imp instanceof RvaSessionImp))
		return false;
	else
		return ((RvaSessionImp)imp).isHttpTunneling();
}

/** Create a new sender.
@param subject Subject to send to.
@return An RvSender object, which is a handle to the new object.
@exception RvException
@see RvSender
*/
public RvSender
newSender(String subject) throws RvException
	{return imp.newSender(subject, null);}
	
/** Create a new sender, with a reply subject.
@param subject Subject to send to.
@param reply Reply subject to associate with this sender.
@return An RvSender object, which is a handle to the new object.
@exception RvException
@see RvSender
*/
public RvSender
newSender(String subject, String reply) throws RvException
	{return imp.newSender(subject, reply);}

/** Create a new listener without a subject.
@param callback Callback function for message data received.
@return A Listener object, which is a handle to the new object.
@exception RvException
@see RvListener
*/
public RvListener
newListener(RvDataCallback callback) throws RvException
	{return imp.newListener(null, 0, callback, null);}

/** Create a new listener without a subject.
@param timeout Interval to wait for messages.
@param callback Callback function for message data received.
@return A Listener object, which is a handle to the new object.
@exception RvException
@see RvListener
*/
public RvListener
newListener(long timeout
	, RvDataCallback callback) throws RvException
	{return imp.newListener(null, timeout, callback, null);}

/** Alternate form of newListener with a closure object. 
*/
public RvListener
newListener(RvDataCallback callback, Object closure) throws RvException
	{return imp.newListener(null, 0, callback, closure);}
	
/** Alternate form of newListener with a closure object. 
*/
public RvListener
newListener(long timeout
	, RvDataCallback callback, Object closure) throws RvException
	{return imp.newListener(null, timeout, callback, closure);}
	
/** Create a new listener on a subject.
@param subject Subject to listen on.
@param callback Callback function for message data received on this subject.
@return A Listener object, which is a handle to the new object.
@exception RvException
@see RvListener
*/
public RvListener
newListener(String subject, RvDataCallback callback) throws RvException
	{return imp.newListener(subject, 0, callback, null);}

/** Create a new listener on a subject.
@param subject Subject to listen on.
@param timeout Interval to wait for messages.
@param callback Callback function for message data received on this subject.
@return A Listener object, which is a handle to the new object.
@exception RvException
@see RvListener
*/
public RvListener
newListener(String subject
	, long timeout
	, RvDataCallback callback) throws RvException
	{return imp.newListener(subject, timeout, callback, null);}
	
/** Alternate form of newListener with a closure object. */
public RvListener
newListener(String subject, RvDataCallback callback, Object closure) throws RvException
	{return imp.newListener(subject, 0, callback, closure);}
	
/** Alternate form of newListener with a closure object. */
public RvListener
newListener(String subject
	, long timeout
	, RvDataCallback callback, Object closure) throws RvException
	{return imp.newListener(subject, timeout, callback, closure);}

/** Create a new one-shot timer.
@param ival Interval until the timer callback, in milliseconds.
@param callback Callback to be called when timer fires.
@return An Timer object, which is a handle to the new object.
@exception RvException
@see RvTimer
*/	
public RvTimer
newTimer(long ival
	, RvTimerCallback callback) throws RvException
	{return imp.newTimer(ival, callback, false, null);}

/** Create a new timer.  A timer makes a callback at the specified interval, or one time
in the future, depending on the value of the repeating parameter.
@param ival Interval between timer callbacks, in milliseconds.
@param callback Callback to be called when timer fires.
@param repeating True to fire repeatedly, false to fire once only.
@return An Timer object, which is a handle to the new object. 
@exception RvException
@see RvTimer
*/	
public RvTimer
newTimer(long ival
	, RvTimerCallback callback
	, boolean repeating) throws RvException
	{return imp.newTimer(ival, callback, repeating, null);}
	
/** Create a new timer.  A timer makes a callback at the specified interval, or one time
in the future, depending on the value of the repeating parameter.
@param ival Interval between timer callbacks, in milliseconds.
@param callback Callback to be called when timer fires.
@param repeating True to fire repeatedly, false to fire once only.
@param closure Closure to be referenced in Timer object.
@return An Timer object, which is a handle to the new object. 
@exception RvException
@see RvTimer
*/	
public RvTimer
newTimer(long ival
	, RvTimerCallback callback
	, boolean repeating
	, Object closure) throws RvException
	{return imp.newTimer(ival, callback, repeating, closure);}

/** Terminate this session.
@exception RvException
@see #isValid()
*/
public void
term() throws RvException 
	{imp.term();}

/** Sender objects in this Session may have a delegate.  If a sender has a delegate, the delegate
may modify or cancel the data before it is sent.  This
accessor function returns the session's sender delegate.
@return sender delegate
*/
public final RvDataFilter
senderDelegate()
	{return imp.senderDelegate;}

/** Set the session's Sender delegate.
@param aDelegate delegate to be set for session's sender delegate.
*/
public final void
setSenderDelegate(RvDataFilter aDelegate)
	{imp.senderDelegate = aDelegate;}

/** Listener objects in this Session may have a delegate.  This accessor
function returns the session's listener delegate.
@return listener delegate.
*/
public final RvDataFilter
listenerDelegate()
	{return imp.listenerDelegate;}

/** Set the session's Listener delegate.
@param aDelegate delegate to be set for session's listener delegate.
*/
public final void
setListenerDelegate(RvDataFilter aDelegate)
	{imp.listenerDelegate = aDelegate;}


}
