/*
 * Base for session-bound callbacks. Subclasses report events through queueCB, which wraps them in
 * an RvQEvent on the session's queue, and the queue later calls runCallback with the same
 * arguments. remove() calls the subclass's _remove and then marks the event invalid.
 */
package COM.TIBCO.rv;

public abstract class RvEvent
    extends RvActivity
{
    public Object closureArg;

    boolean valid = true;

    Object handler;

    RvEvent(RvSession session, Object handler, Object closureArg)
        throws RvException
    {
        super(session);
        // A null handler is rejected with code 503 before anything is stored.
        if (handler == null) throw new RvException("Handler required", RV_INVALID_HANDLER);
        this.handler = handler;
        this.closureArg = closureArg;
    }

    public final Object handler()
    {
        return handler;
    }

    public void remove()
    {
        // Cleanup runs first, and valid becomes false even when _remove swallows its own errors.
        _remove();
        valid = false;
    }

    abstract void _remove();

    abstract void runCallback(String subject, String replySubject, Object data, String encoding, int status)
        throws Exception;

    final void queueCB(String subject, String replySubject, Object data, String encoding, int status)
    {
        try
        {
            // Enqueue failures are only printed here, so the event is dropped and the caller never
            // sees the error.
            session.imp.q.enqueue(new RvQEvent(this, subject, replySubject, data, encoding, status));
        }
        catch (RvException e) {
            e.printStackTrace();
        }
    }
}
