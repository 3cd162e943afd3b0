package COM.TIBCO.Rendezvous;

import java.net.Inet4Address;
import java.util.Date;

/**
  * This class defines an RvSender object and provides methods to send 
  * data to Rendezvous. This object allows repeated sending with the same
  * subject and reply names through its session.
  *
  */
public final class RvSender extends RvActivity implements RvConstants
{
    private String         subject;
    private String         reply;
    private RvDataFilter   delegate;

    /**
      * Returns the subject this sender sends on.
      *
      * @return a string with the subject
      * @see #replySubject()
      * */
    public final String subject() {
	return subject;
    }

    /**
      * Returns the name of the reply subject.  If there is no reply subject, it 
      * returns <code>null</code>.
      *
      * @return a string with the reply subject
      * @see #setReplySubject(java.lang.String)
      */
    public final String replySubject() {
	return reply;
    }

    /**
      * Sets the reply subject of the RvSender object.
      *
      * @param subject a string with the reply subject
      * @see #replySubject()
      */
    public final void setReplySubject(String subject) {
	reply = subject;
    }

    /**
      * Returns the RvDataFilter delegate of this RvSender object. If no 
      * delegate is set, this method returns <code>null</code>.
      * <ul>
      * <li> Use the method {@link #setDelegate(COM.TIBCO.Rendezvous.RvDataFilter)} 
      * to set the delegate.
      * </ul>
      *
      * @return the object of the delegate
      * @see #setDelegate(COM.TIBCO.Rendezvous.RvDataFilter)
      */
    public final RvDataFilter delegate() {
	return delegate;
    }

    /**
      * Sets the {@link COM.TIBCO.Rendezvous.RvDataFilter} delegate of the RvSender object.
      *
      * @param delegate an object implementing RvDataFilter
      * @see #delegate()
      */
    public final void setDelegate(RvDataFilter delegate) {
	this.delegate = delegate;
    }

    /**
      * Sends data and returns immediately.
      *
      * @param data the data to send in Rendezvous format
      * @exception RvException thrown for any Rendezvous-related cause
      * @see #sendRequest(java.lang.Object, COM.TIBCO.Rendezvous.RvDataCallback)
      */
    public final void send(Object data) throws RvException {
	if (data == null && delegate == null) {
	    throw new RvException("Send requires data", RV_INVALID_ARG);
	}

	if (delegate != null) {
	    data = delegate.filterData(data, this);
	}

	if (data == null) {
	    throw new RvException("Delegate stopped send.", RV_SEND_DENIED);
	}

	if ((data instanceof String) || (data instanceof Number) ||
	    (data instanceof Boolean) || (data instanceof RvMsg) ||
	    (data instanceof RvOpaque) || (data instanceof RvEncrypted) ||
	    (data instanceof Date) || (data instanceof Inet4Address)) {
	    
	    session.send(subject, reply, data);
	}
	else {
	    throw new RvException("Invalid Data Object", RV_INVALID_ARG);
	}
    }

    /**
      * Sends data as a request and returns the listener for its replies.
      * Use RvDataCallback to manage replies received from the target. 
      *
      * @param data the data to send in Rendezvous format
      * @param cb an instance of the callback to process replies
      * @return the listener for the replies
      * @exception RvException thrown for any Rendezvous-related cause
      * @see #sendRequest(java.lang.Object, long, COM.TIBCO.Rendezvous.RvDataCallback)
      */
    public final RvListener sendRequest(Object data, RvDataCallback cb) throws RvException {
	return sendRequest(data, 0L, cb, null);
    }

    /**
      * Sends data as a request and returns the listener for its replies.
      * Use RvDataCallback to manage replies received from the target. 
      *
      * @param data the data to send in Rendezvous format
      * @param timeout the request timeout
      * @param cb an instance of the callback to process replies
      * @return the listener for the replies
      * @exception RvException thrown for any Rendezvous-related cause
      * @see #sendRequest(java.lang.Object, COM.TIBCO.Rendezvous.RvDataCallback)
      */
    public final RvListener sendRequest(Object data, long timeout, RvDataCallback cb) 
	throws RvException
    {
	return sendRequest(data, timeout, cb, null);
    }

    /**
      * Sends data as a request and returns the listener for its replies.
      * Use RvDataCallback to manage replies received from the target. 
      *
      * @param data the data to send in Rendezvous format
      * @param cb an instance of the callback to process replies
      * @param closure an arbitrary identifying context
      * @return the listener for the replies
      * @exception RvException thrown for any Rendezvous-related cause
      */
    public final RvListener sendRequest(Object data, RvDataCallback cb, Object closure) 
	throws RvException
    {
	return sendRequest(data, 0L, cb, closure);
    }

    /**
      * Sends data as a request and returns the listener for its replies.
      * Use RvDataCallback to manage replies received from the target. 
      *
      * @param data the data to send in Rendezvous format
      * @param timeout the request timeout
      * @param cb an instance of the callback to process replies
      * @param closure an arbitrary identifying context
      * @return the listener for the replies
      * @exception RvException thrown for any Rendezvous-related cause
      */
    public final RvListener sendRequest(Object data, long timeout, RvDataCallback cb, Object closure) 
	throws RvException
    {
	if (data == null && delegate == null) {
	    throw new RvException("Send requires data", RV_INVALID_ARG);
	}

	if (delegate != null) {
	    data = delegate.filterData(data, this);
	}

	if (data == null) {
	    throw new RvException("Delegate stopped send.", RV_INVALID_ARG);
	}

	if ((data instanceof String) || (data instanceof Number) ||
	    (data instanceof Boolean) || (data instanceof RvMsg) ||
	    (data instanceof RvOpaque) || (data instanceof RvEncrypted) ||
	    (data instanceof Date) || (data instanceof Inet4Address)) {

	    return session.sendRequest(subject, reply, data, timeout, cb, closure);
	}
	else {
	    throw new RvException("Invalid Data Object", RV_INVALID_ARG);
	}
    }

    RvSender(RvSession session, String subject, String reply) throws RvException {
	super(session);

	if (subject == null) {
	    throw new RvException("Subject required", RV_INVALID_SUBJECT);
	}

	this.subject = subject;
	this.reply   = reply;
    }
}
