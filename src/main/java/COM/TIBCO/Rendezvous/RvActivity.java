/*
 * Ties each activity to the session it was made on; since subclasses run this constructor first,
 * no activity can exist for a session whose isValid flag was already false.
 */
package COM.TIBCO.Rendezvous;

/**
Abstract base class of {@link RvEvent}.
<p>
Binds an activity to the {@link RvSession} on which it was created;
construction fails if that session has already been terminated.
 */
public abstract class RvActivity
	implements RvErrors
{
	RvSession	session;

	RvActivity(RvSession session)
		throws RvException
	{
		if (!session.isValid)
			throw new RvException("Terminated session", RV_TERMINATED_SESSION);

		this.session = session;
	}

	/** Obtains Session for which this activity has been created.
		@return Reference to RvSession object on which activity has been scheduled */
	public final RvSession session()
	{
		return session;
	}
}
