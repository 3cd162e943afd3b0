/*
 * Receives data for one subject, or for an inbox when the subject is null, under listener id lid.
 * RvDataDispatch delivers each message to the handler as an RvDataCallback after the optional
 * delegate filter. An optional timer reaches onTimer if no data comes first, and the handler hears
 * of it only if it also implements RvTimeOutCallback.
 */
package COM.TIBCO.Rendezvous;

/**
Attached objects that facilitate receiving operations.
Generally, they are associated with a dispatcher towards asynchronously
receiving data from an Environment. Optionally, a timeout notifies
the handler if no data has arrived in time.
*/
public final class RvListener extends RvEvent
	implements RvTimerCallback, RvConstants
{
	private String			subject;

	boolean isInbox;

	/**
	 * Non-null only while a timeout is pending; RvDataDispatch, remove() and onTimer each clear
	 * it.
	 */
	RvTimer listenTimeOut;

	// Generally, the value of this is null until set by the user
	private RvDataFilter delegate;

	Integer lid;
	RvStatus inboxStatus;

	RvListener(RvSession session, Integer lid, String subject, long timeout, RvDataCallback handler, Object closureArg)
		throws RvException
	{
		super(session, handler, closureArg);

		if (subject == null)
			isInbox = true;
		else {
			isInbox = false;
			this.subject = subject;
		}
		
		this.lid = lid;

		// A zero or negative timeout means no timer; the timer calls back into this listener.
		if (timeout > 0)
			listenTimeOut = session.newTimer(timeout, this);
	}

	/**
		Detaches the listener from its session, freeing resources,
		and subsequently receiving operations.
		*/
	public final void remove()
	{
		if (listenTimeOut != null) {
			listenTimeOut.remove();
			listenTimeOut = null;
		}

		try {
			this.session.close(this);
		}
		catch (RvException e) {
			// ignore exception
		}
	}

	/** Obtains the subject to which listener is registered or an inbox subject.
		@return Subject the listener has been created on */
	public final String subject()
	{
		if (subject == null) {	// inbox subject not yet known; take it from the status reply
			// Until the status holds a String under ret, subject() returns null and retries on the
			// next call; after that the name is cached and the status dropped.
			RvMsg status = inboxStatus.getValue(0L);
			if (status != null) {
				Object name = status.get(RVA_FN_RETURN_VAL);
				if (name instanceof String) {
					subject = (String)name;
					inboxStatus = null;
				}
			}
		}
		return subject;
	}

	/** Inbox indicator.
		This may indicate a listener assigned a dynamic inbox subject
		as used for dynamic replies to Point-to-Point.
		@return true if this listener is an inbox based listener rather than a subject based listener */
	public final boolean isInbox()
	{
		return isInbox;
	}

	/**
		Retrieves the filter delegate set on the listener
		@return Reference to RvDataFilter object
		*/
	public final RvDataFilter delegate()
	{
		return delegate;
	}

	/**
		Assigns the filter delegate for the Listener.
		The use of delegates subtly changes the the behaviour of listeners
		so that NULL return from the filter callback stops any normal data dispatching of
		the callback of this object.
		@param delegant Reference to RvDataFilter object
		*/
	public final void setDelegate(RvDataFilter delegant)
	{
		delegate = delegant;
	}

	public final String toString()
	{
		// Reads the field, not subject(), so an unresolved inbox prints "Listener for null".
		return "Listener for "+subject;
	}

	public void onTimer(RvTimer caller)
	{
		if (caller != listenTimeOut)
			return;

		// Cleared first, so a repeat call from the same timer fails the check above and does
		// nothing.
		listenTimeOut = null;

		if (handler instanceof RvTimeOutCallback)
			((RvTimeOutCallback)handler).onTimeOut(this);
	}
}
