/*
 * Runs one consumer loop over a shared queue of data messages. It peeks at the head, looks up the
 * listeners registered under the message's listener id, and passes the payload through each
 * listener's filter to its callback. The head stays queued while callbacks run and is removed at
 * the start of the next pass.
 */
package COM.TIBCO.Rendezvous;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 *	Thread for dispatching Rv Data messages
 */
final class RvDataDispatch extends Thread
	implements RvConstants, RvErrors
{
	/**
	 * Maps an Integer listener id to a Vector of RvListener.
	 */
	private Hashtable idToListeners;
	private Vector dataDispatchQ;

	RvDataDispatch(Hashtable idToListeners, Vector dataDispatchQ) {
		super("RvDataDispatch thread");
		this.idToListeners = idToListeners;
		this.dataDispatchQ = dataDispatchQ;
	}

	public final void run() {
		RvMsg msg = null;

		while (true) {
		    synchronized (dataDispatchQ) {
			// drop the message handled in the previous pass
			if (msg != null) {
			    dataDispatchQ.removeElement(msg);
			}
		    	try {
		    	    msg = (RvMsg) dataDispatchQ.firstElement();
		    	} catch (NoSuchElementException e) {
		    	    msg = null;
		    	    try {
		    	        // An empty queue parks the thread until notify is called on dataDispatchQ;
		    	        // an interrupt just restarts the loop.
		    	        dataDispatchQ.wait();
		        	} catch (InterruptedException ex) {
			        }
			        continue;
			    }
		    }
		
			if (msg != null) {
				try {
					String subject = (String)msg.get(RVA_FN_SUBJECT); 
					String replySubject = (String)msg.get(RVA_FN_REPLY);
					Object data = msg.get(RVA_FN_DATA);
					Integer listenerId = (Integer)msg.get(RVA_FN_LISTEN_ID);
					// The Hashtable lookup below throws NullPointerException on a null id, as does
					// a missing Vector; the catch at the end then drops the message.
					if (listenerId == null) {
						System.err.println("Rendezvous Error Not Handled by User Program:");
						System.err.println(msg);
					}
					Vector listeners = (Vector) idToListeners.get(listenerId);
					// Clone to protect from concurrent modification
					Enumeration lenum = ((Vector) listeners.clone()).elements();
		
					while (lenum.hasMoreElements()) {
						RvListener listener = (RvListener)lenum.nextElement();
						RvDataCallback callback = (RvDataCallback)listener.handler();
						RvDataFilter delegate = listener.delegate();
						RvSender sender = null;
						if (replySubject != null) {
							try {
								sender = listener.session().newSender(replySubject);
							}
							catch (RvException e) {
								sender = null;
							}
						}
		
						// data arrived, so the listen timeout no longer applies
						if (listener.listenTimeOut != null) {
							// With listenTimeOut now null, RvListener.onTimer ignores this timer
							// even if it still fires.
							listener.listenTimeOut.remove();
							listener.listenTimeOut = null;
						}
	
						// each listener filters the original data
						Object filtered = data;
						if (delegate != null)
							filtered = delegate.filterData(data, listener);
	
						try {
							if (filtered != null)
								callback.onData(subject, sender, filtered, listener);
						} catch (RuntimeException re) { // the other listeners still get the message
							re.printStackTrace();
						}
					}
				}
				catch (NullPointerException e) {
				}
			}
		}
	}
}
