/*
 * Scheduled event that computes its first target time on creation and inserts itself into the
 * session's RvTimerVec. That vector's thread later calls the RvTimerCallback. remove and reset
 * also go through the same vector.
 */
package COM.TIBCO.Rendezvous;

public final class RvTimer extends RvEvent {

    /**
     * RV_ONE_SHOT and RV_ONCE_ONLY are both false, so either name asks for a timer that fires
     * once.
     */
    public static final boolean RV_ONE_SHOT = false;
    public static final boolean RV_ONCE_ONLY = false;
    public static final boolean RV_REPEATING = true;

    boolean isRepeating = RV_ONE_SHOT;
    long interval;
    long target;

    RvTimer(RvSession session, long interval, RvTimerCallback callback,
	boolean isRepeating, Object closure)
	throws RvException {

	super(session,callback,closure);

	if (interval <= 0L) {
	    throw new
	      RvException("Interval must be > 0",RV_INVALID_INTERVAL);
	}

	// The target is absolute: created at time 1000 with interval 500, the timer first fires at
	// 1500.
	this.target = System.currentTimeMillis() + interval;
	this.interval = interval;
	this.isRepeating = isRepeating;

	session().timers().addTimer(this);
	Thread.yield();
    }

    public final void remove() {
	// Locks the vector the timer thread runs on, so the removal cannot happen in the middle of a
	// firing pass.
	synchronized (session().timers()) {
	    session().timers().removeElement(this);
	    // a timer firing is out of the vector; this keeps it from being re-added after its callback
	    isRepeating = RV_ONE_SHOT;
	}
    }

    public final boolean isRepeating() {
	return isRepeating;
    }

    public final long interval() {
	return interval;
    }

    /**
     * Restarts from now, not from the old target. Fails with code 19 once a non-repeating timer
     * has fired and left the vector.
     */
    public final void reset(long interval) throws RvException {
	session().timers().resetTimer(this, interval);
    }

} // RvTimer
