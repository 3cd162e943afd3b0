/*
 * Each instance registers itself in a static table under a sequential ID, so getForID can find it.
 * A caller blocks in getValue until setValue stores the reply, removes the entry and wakes
 * waiters.
 */
package COM.TIBCO.rv;

import java.util.Hashtable;

class RvStatus 
{
	private Integer				requestID;
	private static int			nextRequest;
	private static Hashtable	requests = new Hashtable();
	
	private RvMsg				value = null;
	
	static RvStatus getForID(Object id) 
	{ 
		return (RvStatus)requests.get(id); 
	}
	
	RvStatus()
	{
		synchronized(requests)
		{
			requestID = new Integer(nextRequest++);
			requests.put(requestID, this);
		}
	}
	
	Integer 
	requestID()				
		{ return requestID; }
		
	synchronized RvMsg 
	getValue(long timeout)
	{
		if (value == null) 
		{
			try
			{
				// A timeout of zero or less waits with no limit; if the timeout elapses first,
				// null is returned.
				if (timeout <= 0)
					wait();
				else
					wait(timeout);
			}
			catch (InterruptedException ie) 
			{
				Thread.currentThread().interrupt(); // the caller sees it
			}
		}
		return value; 
	}
	
	synchronized void 
	setValue(RvMsg msg)
	{ 
		value = msg;
		requests.remove(requestID);
		notifyAll(); 
	}
}
