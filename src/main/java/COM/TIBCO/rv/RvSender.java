package COM.TIBCO.rv;

/** Sender object.  A sender object is created by and tied directly to a 
 Session object.  It sends messages with a fixed subject and an optional
 reply subject.
@see RvSession
*/

public class RvSender extends RvActivity implements RvConstants
{

protected String		subject;
protected String		reply;
protected RvDataFilter	delegate;


/** The subject that this sender is sending messages on. */
public final String
subject()
	{return subject;}

/** The reply subject for messages sent by this sender. */
public final String
replySubject()
	{return reply;}

/** Set the reply subject for messages sent by this sender. 
	@param s Subject string.  Setting to null removes reply subject. */
public final void
setReplySubject(String s)
	{reply = s;}


/** Get Delegate object for this Activity.  Delegate is used to delegate reponsibility
 * for sends that use this Sender.
 */
public final RvDataFilter
delegate()
	{return delegate;}

/** Set Delegate object for this Activity.  Delegate is used to delegate reponsibility
 * for sends that use this Sender.
 * @param delegate Delegate object to use for this Sender.
 */
public final void
setDelegate(RvDataFilter delegate)
	{this.delegate = delegate;}
	

/** Send the specified data on this sender's subject.  If a delegate is set,
the data is first passed through it; a null result from the delegate stops the send.

@see #sendRequest(Object, RvDataCallback)
@see #sendRequest(Object, long, RvDataCallback)
@see #sendRequest(Object, long, RvDataCallback, Object)
@exception RvException
*/
public final void
send(Object data) throws RvException
{
	Object	filterData = data;
	if (filterData == null && delegate == null)
		throw new RvException("Send requires data", RV_INVALID_ARG);
	if (delegate != null)
	{
		filterData = delegate.filterData(data, this);
	}
	if (filterData == null)
		throw new RvException("Delegate stopped send.", RV_SEND_DENIED);
		
	if (RvMsg.isValidData(filterData))
	{
		session.imp.send(subject, reply, filterData);
	}
	else
	{
		throw new RvException("Invalid Data Object", RV_INVALID_ARG);
	}
}

/** Send the specified data as a request, with no timeout.
@see #sendRequest(Object, long, RvDataCallback)
@see #sendRequest(Object, long, RvDataCallback, Object)
@param data The object to be sent.
@param callback Callback for the reply.
@exception RvException
*/
public final RvListener
sendRequest(Object data, RvDataCallback callback) throws RvException
{
	return sendRequest(data, 0, callback, null);
}

/** Send the specified data as a request.  The timeout parameter specifies
how long to wait before timing out the request.

@see #sendRequest(Object, RvDataCallback)
@see #sendRequest(Object, long, RvDataCallback, Object)
@param data The object to be sent.
@param timeout Interval to wait.
@param callback Callback for the reply.
@exception RvException
*/
public final RvListener
sendRequest(Object data, long timeout, RvDataCallback callback) throws RvException
{
	return sendRequest(data, timeout, callback, null);
}

/** Send the specified data as a request, with no timeout and a closure object.
*/
public final RvListener
sendRequest(Object data, RvDataCallback callback, Object closure) throws RvException
{
	return sendRequest(data, 0, callback, closure);
}

public final RvListener
sendRequest(Object data, long timeout, RvDataCallback callback, Object closure)
	throws RvException
{
	Object	filterData = data;
	if (filterData == null && delegate == null)
		throw new RvException("Send requires data", RV_INVALID_ARG);
	if (delegate != null)
	{
		filterData = delegate.filterData(data, this);
	}
	if (filterData == null)
		throw new RvException("Delegate stopped send.", RV_INVALID_ARG);

	if (RvMsg.isValidData(filterData))
		return session.imp.sendRequest(subject, reply, filterData, timeout, callback, closure);
	else
		throw new RvException("Invalid Data Object", RV_INVALID_ARG);
}
//
//	Package protected constructor
//
RvSender(RvSession s
	,String subjIn
	,String replySubjIn) throws RvException
	{
		super(s);
		if ((subjIn == null))
			throw new RvException("Subject required", RV_INVALID_SUBJECT);
		subject = subjIn;
        reply = replySubjIn;		       
	}
}
