/*
 * Thread that loops taking events from its RvQ, runs the callback of each event still marked
 * valid, discards any exception the callback throws, and clears every event afterward. stopEvents
 * ends the loop by clearing the running flag and interrupting a blocked wait.
 */
package COM.TIBCO.rv;

/**
 * RvDataDispatch invokes the callbacks of queued events and clears
 * each event once it has been handled.
 */
final class RvDataDispatch extends Thread {

    RvDataDispatch(RvQ q) {
        super("RV Event Dispatch");
        this.q = q;
    }

    public final void run() {
        RvQEvent event = null;
        while (running) {

	    try {
	        event = q.waitEvent();
		// only valid events are dispatched
		if ( event.event.valid ) {
	            event.runEventCallback();
		}
	    }
	    catch(Exception e) { /* swallow application callback exceptions */ }
	    finally {
	        if (event != null)  event.clear();
	    }
	}
    }

    final void stopEvents()   {
        running = false;
        try {
            interrupt();   // interrupt blocked 'waitEvents' call
        }
	catch (SecurityException e)     {
	    // ignored if the current thread may not interrupt this thread
        }
        q   = null;
    }

    //Data members
    private RvQ q;
    private volatile boolean running = true;
}
