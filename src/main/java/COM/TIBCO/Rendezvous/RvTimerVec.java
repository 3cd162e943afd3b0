/*
 * Keeps RvTimers sorted by ascending target time and is also the Runnable for the session's timer
 * thread. run holds the vector's monitor while firing due timers and releases it only inside wait.
 * addTimer and resetTimer therefore wake it with notifyAll so it can recompute its wait.
 */
package COM.TIBCO.Rendezvous;

import java.util.Enumeration;
import java.util.Vector;

class RvTimerVec extends Vector implements Runnable, RvErrors {

    /**
     * Binary search for the insertion point, then a final comparison with elementAt(low). For
     * targets [100, 300] and a new 200: current is 0, 100 > 200 fails so low becomes 1, and 300 <
     * 200 fails so index is 1, giving [100, 200, 300].
     */
    public final synchronized void addTimer(RvTimer timer) {
	int index;
	int high,low;
	int current;

	low = 0;
	high = size()-1;

	if (high < 0) {
	    index = 0;
	} else {
	    while (low < high) {
		current = (low+high)/2;
		if (((RvTimer) elementAt(current)).target > timer.target) {
		    high = current-1;
		} else {
		    low = current+1;
		}
	    }
	
	    if (((RvTimer) elementAt(low)).target < timer.target) {
		index = low+1;
	    } else {
		index = low;
	    }
	}
	insertElementAt(timer,index);
	// Wakes run, which may need a shorter wait now that this timer could be first.
	notifyAll();
    }

    public final synchronized void resetTimer(RvTimer timer, long interval)
      throws RvException {
	// A fired one-shot timer is no longer in the vector, so indexOf gives -1 and the reset is
	// refused.
	int currentIndex = indexOf(timer);
	if (currentIndex < 0) {
	    throw new RvException
	      ("Cannot reset once-only timer after it has triggered",
	      RV_INVALID_OPERATION);
	}
	removeElementAt(currentIndex);
	timer.interval = interval;
	timer.target = System.currentTimeMillis()+interval;
	addTimer(timer);
    }
		    
    public final synchronized void run() {
	Vector reschedule = new Vector();
	while (true) {
	    long thisTime;
	    RvTimer trigger;
	    thisTime = System.currentTimeMillis();

	    // Callbacks run on this thread with the monitor held, so a slow onTimer delays every later
	    // timer.
	    while (!isEmpty() &&
	      ((RvTimer) firstElement()).target<=thisTime) {
		trigger = (RvTimer) firstElement();
		removeElementAt(0);
		try {
		    ((RvTimerCallback) (trigger.handler)).onTimer(trigger);
		} catch (RuntimeException re) { // keeps this thread, and every other timer, alive
		    re.printStackTrace();
		}
		// Repeating timers are re-added only after the due loop, so one with a short interval
		// cannot fire again within the same pass.
		if (trigger.isRepeating) {
		    reschedule.addElement(trigger);
		}
	    }
	    thisTime = System.currentTimeMillis();
	    Enumeration e=reschedule.elements();
	    while (e.hasMoreElements()) {
		trigger = (RvTimer) e.nextElement();
		// The next target counts from after the callbacks, not from the old target: an interval of
		// 100 with callbacks ending at 1030 gives 1130.
		trigger.target = thisTime + trigger.interval;
		addTimer(trigger);
	    }
	    reschedule.removeAllElements();
	    long toWait;
	    if (isEmpty()) {
		toWait=Long.MAX_VALUE;
	    } else {
		toWait = ((RvTimer) firstElement()).target -
		  System.currentTimeMillis();
		// wait(0) would block until notified, so an overdue first timer is clamped to 1 ms. An
		// empty vector waits Long.MAX_VALUE, in effect until addTimer notifies.
		if (toWait<1) {
		    toWait=1L;
		}
	    }
	    try {
		wait(toWait);
	    } catch (InterruptedException ie) {
	    }
	}
    }
    

} // RvTimerVec
