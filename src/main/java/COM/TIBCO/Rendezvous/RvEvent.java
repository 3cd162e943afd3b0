/*
 * Adds a required user handler and a free closureArg to a session-bound activity. The session
 * check in RvActivity runs before the null-handler check, so a terminated session is reported
 * first. The handler is kept as a plain Object because its interface depends on the subclass;
 * callers cast it, as RvDataDispatch casts it to RvDataCallback.
 */
package COM.TIBCO.Rendezvous;

/**
Abstract base class of actor resources, defined as anything
that can be created and scheduled within an application.
<p>
They are guaranteed to have the following properties:<ul>
<li> A consistent methodology enabling construction
<li> A simple interface for removal
<li> Fixed callback handlers designated by the user
<li> A <i>closureArg</i> instance field to persist user state
<li> An association with a Session object, via inheritance of {@link RvActivity}, that persists through its lifetime
</ul>
 */
public abstract class RvEvent extends RvActivity
{
	public Object closureArg;

	Object handler;

	RvEvent(RvSession session, Object handler, Object closureArg)
		throws RvException
	{
		super(session);

		if (handler == null)
			throw new RvException("Handler required", RV_INVALID_HANDLER);

		this.handler = handler;
		this.closureArg = closureArg;
	}

	/** Obtains the handler used to respond to notifications.
		@return Reference to Object implementing the required interface for the event
		@see RvDataCallback
		@see RvTimerCallback
	 */
	public final Object handler()
	{
		return handler;
	}

	/**
		Removes event from its session.
		All resources are released as applicable.
	 */
	public abstract void remove();
}
