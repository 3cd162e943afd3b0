/*
 * One-shot reply slot. Each instance takes a unique ID from a counter shared by all sessions and
 * stays in a static table until setValue stores a message, removes the entry and wakes waiting
 * threads.
 */
package COM.TIBCO.Rendezvous;

import java.util.Hashtable;

class RvStatus {

    private RvMsg value = null;
    private Integer requestID;

    private static int nextRequest = 0;
    private static Hashtable requests = new Hashtable();

    static RvStatus getForID(Object anID) {
	return (RvStatus) requests.get(anID);
    }

    RvStatus() {
	synchronized (requests) {
	    requestID = new Integer(nextRequest++);
	    requests.put(requestID, this);
	}
    }

    Integer requestID() {
	return requestID;
    }

    /**
     * Waits at most once: with no setValue within timeout ms the result is null, and a timeout of
     * 0 or less waits until notified. An interrupt returns the current value, possibly null, and
     * stays set on the thread.
     */
    synchronized RvMsg getValue(long timeout) {
	try {
	    if (value == null) {
		if (timeout <= 0L) {
		    wait();
		} else {
		    wait(timeout);
		}
	    }
	} catch (InterruptedException ie) {
	    Thread.currentThread().interrupt();
	}
	return value;
    }

    synchronized void setValue(RvMsg aValue) {
	value = aValue;
	requests.remove(requestID);
	notifyAll();
    }
} // RvStatus
