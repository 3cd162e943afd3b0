package COM.TIBCO.rv;

/*
 * This is the dispatch thread for RVD sessions.
 * One dispatch thread gets created and started for
 * the first session.
 */
final class RvdDispatchThread extends Thread {
    
	private final RvdSessionImp owner;
	
    /*
     * Runs the native event dispatch loop.  If it fails to
     * start, the exception is handed back to the waiting session.
     */
    public void run() {
        try {
    		owner.natRunDispatch(RvdSessionImp.dispatchStartSync);
    	} catch(RvException rve) { // signal failure to init dispatch
    		synchronized(RvdSessionImp.dispatchStartSync) {
    			owner.dispatchException = rve;
    			RvdSessionImp.dispatchStartSync.notifyAll();
    		}
    	}
    }

    /*
     * Constructor for dispatch thread.
     */
	RvdDispatchThread(RvdSessionImp owner, String name) {
		super(name);
		this.owner = owner;
	}
}
