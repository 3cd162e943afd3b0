/*
 * Watches a fault-tolerance group without joining it. Like RvFtMember, it requires an rvd-backed
 * session and calls native code under that session's lock. It receives the count of active members
 * through invokeCallback, which queues the count for runCallback to pass to the
 * RvFtMonitorCallback.
 */
package COM.TIBCO.rv;

public class RvFtMonitor
    extends RvEvent
{
    private byte[] Cinfo;
    private String groupName;
    private int lost;
    private RvdSessionImp imp;

    static
    {
        try
        {
            // Loading RvFtMember runs its static block, which loads the native library this
            // class's native methods need; if that class is missing, the error is ignored.
            Class.forName("COM.TIBCO.rv.RvFtMember");
        } catch (ClassNotFoundException e) {
        }
    }

    public RvFtMonitor(RvSession session, String groupName, int lost, RvFtMonitorCallback callback, Object closureArg)
        throws RvException
    {
        super(session, callback, closureArg);
        this.groupName = groupName;
        this.lost = lost;
        // As in RvFtMember, non-rvd sessions fail with code 1 and terminated ones with code 2.
        if (!(session.imp instanceof RvdSessionImp))
            throw new RvException("RvSession for FT must use rvd", RV_INIT_FAILURE);
        imp = ((RvdSessionImp)session.imp);
        synchronized (this.imp)
        {
            if (!this.imp.isValid) throw new RvException("Terminated session", RV_TERMINATED_SESSION);
            natInit(this.imp, groupName, lost);
        }
    }

    public String groupName()
    {
        return groupName;
    }

    public int lostInterval()
    {
        return lost;
    }

    public void _remove()
    {
        synchronized (imp) {
            if (imp.isValid)
                try {
                    natRemove();
                } catch (RvException e) {
                }
        }
    }

    void invokeCallback(int activeCount)
    {
        // The active count rides in the status argument of the queued event, and the other fields
        // stay null.
        queueCB(null, null, null, null, activeCount);
    }

    final void runCallback(String subject, String replySubject, Object data, String encoding, int activeCount)
    {
        ((RvFtMonitorCallback)handler).onFtMonitorChange(activeCount, this);
    }

    private native void natInit(RvdSessionImp sessionImp, String groupName, int lost);

    private native void natRemove()
        throws RvException;
}
