/*
 * Subscribes a handler to a subject, or to an inbox when the subject is null, through the session
 * implementation. Incoming data arrives through invokeCallback and is queued. runCallback then
 * builds a reply sender, stops the optional listen timer, applies any RvDataFilter, and passes the
 * result to the RvDataCallback. If the timer fires first, onTimer notifies an RvTimeOutCallback
 * instead.
 */
package COM.TIBCO.rv;

public class RvListener extends RvEvent implements RvTimerCallback, RvConstants
{
	private String subject;
	RvTimer listenTimeOut;
	protected RvDataFilter delegate; // it is assumed that only a data callback will have a delegate
	boolean isInbox;
	Integer lid; // manipulated only in jni code
	RvStatus inboxStatus; // for internal use only
	byte[] Cinfo; // manipulated only in jni code

    RvListener(RvSession sess, String subject, long timeOut, Object appHandler, Object appRef) throws RvException
	{
        super(sess, appHandler, appRef);
		if (subject == null) {
			isInbox = true;
		}
		else {
			isInbox = false;
            this.subject = subject;
		}
        // A positive timeOut starts a timer with this listener as its callback, while zero or a
        // negative value starts no timer.
        if (timeOut > 0) listenTimeOut = sess.newTimer(timeOut, this);
	}

	public final void _remove()
	{
		// The timer is removed first so it cannot deliver a timeout for a listener that is already
		// closed; close errors are ignored.
		if (listenTimeOut != null) {
			listenTimeOut.remove();
			listenTimeOut = null;
		}
		try {
			session.imp.close(this);
		}
		catch(RvException e) {
		}
	}

	// Once the inbox subject is known, keep it.
    public final String subject()
    {
        // For an inbox, subject stays null until inboxStatus holds a message whose "ret" field is
        // a String. That value is then stored and inboxStatus cleared, so the lookup is not
        // repeated.
        if (subject == null && inboxStatus != null) {
            RvMsg msg = inboxStatus.getValue(0L);
            if (msg != null) {
                Object obj = msg.get("ret");
                if (obj instanceof String) {
                    subject = (String) obj;
                    inboxStatus = null;
                }
            }
        }

        return subject;
    }

	public final boolean isInbox()
	{
		return isInbox;
	}

	public final RvDataFilter delegate()
	{
		return delegate;
	}

	public final void setDelegate(RvDataFilter delegate)
	{
		this.delegate = delegate;
	}

	public final String toString()
	{
        return "Listener for " + subject();
	}


	public void onTimer(RvTimer timer)
	{
		// Ignores any timer other than the current listen timer, such as one that runCallback has
		// already cleared.
		if (timer != listenTimeOut) return;
		listenTimeOut = null;

		// A handler that does not implement RvTimeOutCallback gets no notice of the timeout.
		if (handler instanceof RvTimeOutCallback) ((RvTimeOutCallback) handler).onTimeOut(this);
	}


	void invokeCallback(String sub, String replySub, Object data)
	{
        queueCB(sub, replySub, data, null, 0);
	}

	void runCallback(String sub, String replySub, Object data, String encoding, int status) throws Exception
	{
		RvSender sender = null;
		// A sender is built only when a reply subject was given, and if creating it fails the
		// handler gets a null sender.
		if (replySub != null) {
			try { sender = session.imp.newSender(replySub, null); }
			catch (RvException e) {}
		}
		if (listenTimeOut != null) {
			listenTimeOut.remove();
			listenTimeOut = null;  // For stopping local listen timer
		}
		Object filterdata = data;
		if (delegate != null) {
			// The delegate may transform the data, or return null to suppress delivery.
			filterdata = delegate.filterData(data, this);
		}
		// Null data, whether original or filtered, skips the handler; the cast below requires the
		// handler to be an RvDataCallback.
		if (filterdata != null) {
			((RvDataCallback) handler).onData(sub, sender, filterdata, this);
		}
	}

}
