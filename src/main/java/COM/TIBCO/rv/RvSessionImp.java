/*
 * Base session implementation. start attaches a session to one timer list and timer thread shared
 * by all sessions in the process, and to its own event queue drained by its own dispatch thread.
 * newSender and newListener copy the session-level delegates at creation time, so a later
 * setSenderDelegate or setListenerDelegate call does not change objects already created. send,
 * close and term do nothing here, and sendRequest returns null. loadLibrary loads a native library
 * under a suffixed name and falls back to a static archive file name.
 */
package COM.TIBCO.rv;

import java.io.IOException;

/** Base class for Rv session implementers to derive destination objects from.
*/

class RvSessionImp
{
	protected boolean			isValid;	
RvSession     	session;
RvDataFilter		senderDelegate;
RvDataFilter		listenerDelegate;

RvQ					q;
private static Object	timerSync = new Object();
private static RvTimerVec		timers = null;
private RvDataDispatch			eventThread;


protected
RvSessionImp()
	{
		super();
	}
void
start(RvSession anSession, Object service, Object network, Object daemon) throws Exception
{
	session = anSession;
	
	// Create timer queue and thread if necessary.
	synchronized(timerSync)
	{
		// Only the first session to start creates the timer list and its thread, under timerSync;
		// later sessions reuse them.
		if (timers == null)
		{
			timers = new RvTimerVec();
			Thread t = new Thread(timers, "RvTimer thread");
			try
			{
				t.setDaemon(true);
			}
			catch (SecurityException se)
				{/* Can't set daemon thread status.  Means that timer thread may live longer than needed */}
			t.start();
			Thread.yield();
		}
	}			
	// Create event queue and thread.
	q           = new RvQ(5000);
	eventThread = new RvDataDispatch(q);
	eventThread.start();
	Thread.yield();
}

public boolean isValid() { return isValid; }
public RvSender 
newSender(String subject, String reply) throws RvException { 
        RvSender sender = new RvSender(session, subject, reply);
        sender.setDelegate(senderDelegate);
	return sender;
    
}

public RvListener 
newListener(String subject, long timeout, RvDataCallback callback, Object closure)
throws RvException	{ 
        RvListener listener = new RvListener(session, subject, timeout, callback, closure);
        listener.setDelegate(listenerDelegate);
	return listener;
	
}
public RvTimer 
newTimer(long ival
	, RvTimerCallback callback
	, boolean repeating
	, Object closure) throws RvException { 
		return new RvTimer(session, ival, callback, repeating, closure);
	
}

public void 
term() throws RvException {}

synchronized void 
cleanup() { 
        // The dispatch thread is stopped before the session is marked invalid; RvTimerVec.run
        // checks isValid and skips firing timers of invalid sessions.
        eventThread.stopEvents();                        
        isValid = false;
        q       = null;
}

public final RvDataFilter 
senderDelegate() { 
        return senderDelegate;
    
}
public final void 
setSenderDelegate(RvDataFilter aDelegate) { 
     senderDelegate = aDelegate;
}

public final RvDataFilter
listenerDelegate() { 
        return listenerDelegate;
    
}
public final void
setListenerDelegate(RvDataFilter aDelegate) { 
     listenerDelegate = aDelegate;
}


protected void
send(String subject
	, String fullReply
	, Object data) throws RvException { }

protected RvListener
sendRequest(String subject
	, String fullReply
	, Object data
	, long timeout
	, RvDataCallback callback
	, Object closure) throws RvException  { return null; }

protected void
close(RvListener    listener) throws RvException { }

RvTimerVec
timers() { return timers; }

static void loadLibrary(String aLibrary) { 
	
	String loadR;
	String dllSuffix;
	loadR = null;
	dllSuffix = "s11";	
	try 
	{
		// Any value of rv.noload, even an empty one, skips the load entirely.
		loadR = System.getProperty("rv.noload");				
	}
	catch (SecurityException s)
		{}
	try
	{
		String vendor = System.getProperty("java.vendor");
		if (vendor.startsWith("Microsoft"))
		{
			dllSuffix = "m2";	
		}
				
	}  
	catch (SecurityException se)
        {}
	
	if (loadR == null)
	{
		aLibrary = aLibrary + dllSuffix;		
		try
		{
			java.lang.System.loadLibrary(aLibrary);
		}
		catch (UnsatisfiedLinkError ule)
		{	aLibrary = "lib" + aLibrary + "_s.a";  
			try
			{
				java.lang.System.load(aLibrary);
			}
			catch (UnsatisfiedLinkError staticLoadError)
			{
				// Report the original loadLibrary failure.
				throw ule;
			}
		}
		// When rv.debug sets the DLL bit, execution pauses after the load until input is read from
		// standard input.
		if (RvSession.debug(RvSession.RV_DEBUG_DLL))
		{
			try 
			{
				System.out.print("Loaded " + aLibrary + " library.  Hit <CR> to continue:");
				System.in.read();
			}
			catch (IOException ie)
			{}
		}
	}	
}

} 
// RvSessionImp
