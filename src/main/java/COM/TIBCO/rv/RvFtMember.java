/*
 * Joins a fault-tolerance group through native code. The constructor records its parameters,
 * checks that the session is backed by an RvdSessionImp, and calls natInit while holding that
 * session object's lock. Native code reports actions through invokeCallback, which queues them,
 * and runCallback later hands each action to the RvFtCallback. Every native call is made under
 * that same lock after checking isValid, so none runs against a terminated session.
 */
package COM.TIBCO.rv;

public class RvFtMember
    extends RvEvent
{
    private byte[] Cinfo;
    private String groupName;
    private int weight;
    private int activeGoal;
    private int heartbeat;
    private int preparation;
    private int activation;
    private RvdSessionImp imp;

    static
    {
        // Loads the native library before any native method can be called; RvFtMonitor forces this
        // class to load so it gets the same library.
        RvSessionImp.loadLibrary("rvjft");
    }

    public RvFtMember(RvSession session, String groupName, int weight, int activeGoal, int heartbeat, int preparation, int activation, RvFtCallback callback, Object closureArg)
        throws RvException
    {
        super(session, callback, closureArg);
        this.groupName = groupName;
        this.weight = weight;
        this.activeGoal = activeGoal;
        this.heartbeat = heartbeat;
        this.preparation = preparation;
        this.activation = activation;
        // Only rvd-backed sessions are accepted, and any other implementation fails with code 1.
        // This check runs after super(), so a null callback has already been rejected with code
        // 503.
        if (!(session.imp instanceof RvdSessionImp))
            throw new RvException("RvSession for FT must use rvd", RV_INIT_FAILURE);
        imp = ((RvdSessionImp)session.imp);
        synchronized (this.imp)
        {
            if (!this.imp.isValid) throw new RvException("Terminated session", RV_TERMINATED_SESSION);
            natInit(this.imp, groupName, weight, activeGoal, heartbeat, preparation, activation);
        }
    }

    public String groupName()
    {
        return groupName;
    }

    public int weight()
    {
        return weight;
    }

    public void setWeight(int weight)
        throws RvException
    {
        synchronized (imp) {
            // The Java-side weight is set before the native call, and if an RvException is thrown
            // it is restored to oldWeight before the exception is rethrown.
            int oldWeight = this.weight;
            try
            {
                if (!imp.isValid) throw new RvException("Terminated session", RV_TERMINATED_SESSION);
                this.weight = weight;
                natSetWeight(weight);
            }
            catch (RvException e)
            {
                this.weight = oldWeight;
                throw e;
            }
        }
    }

    public int activeGoal()
    {
        return activeGoal;
    }

    public int heartbeatInterval()
    {
        return heartbeat;
    }

    public int preparationInterval()
    {
        return preparation;
    }

    public int activationInterval()
    {
        return activation;
    }

    public void _remove()
    {
        synchronized (imp) {
            // After the session ends the native call is skipped, and natRemove errors are ignored
            // so that remove() still marks the event invalid.
            if (imp.isValid)
                try {
                    natRemove();
                } catch (RvException e) {
                }
        }
    }

    void invokeCallback(int action)
    {
        // The action travels in the status slot of the queued event; subject, reply and data are
        // unused for FT events.
        queueCB(null, null, null, null, action);
    }

    /**
     * The handler was passed to the constructor as an RvFtCallback, so the cast holds.
     */
    final void runCallback(String subject, String replySubject, Object data, String encoding, int action)
    {
        ((RvFtCallback)handler).onFtAction(action, this);
    }

    private native void natInit(RvdSessionImp sessionImp, String groupName, int weight, int activeGoal, int heartbeat, int preparation, int activation);

    private native void natSetWeight(int weight);

    private native void natRemove()
        throws RvException;
}
