/*
 * Queue entry that holds one delivery for an RvEvent so that runEventCallback can later pass the
 * same values to event.runCallback; next links entries into a chain.
 */
package COM.TIBCO.rv;

class RvQEvent
{
	RvQEvent next;
	RvEvent	event;
	private String	subject;
	private String	reply;
	private Object	data;
	private String	senderName;
	private int 	number;
	
	RvQEvent(RvEvent aEvent
	, String aSubject
	, String aReply
	, Object aData
	, String seName
	, int aNumber)
	{
		event     = aEvent;
		subject   = aSubject;
		reply     = aReply;
		data      = aData;
		senderName = seName;
		number     = aNumber;
	}
		
	void runEventCallback() throws Exception
	{
		event.runCallback(subject, reply, data, senderName, number);
	}
	
	// Drops all object references held by this queue entry.
	void clear()
	{
		// Clearing next unlinks the entry from whatever chain held it; the int number has no
		// reference to drop.
		next = null;
		event = null;
		subject = null;
		reply = null;
		data = null;
		senderName = null;
	}
}
