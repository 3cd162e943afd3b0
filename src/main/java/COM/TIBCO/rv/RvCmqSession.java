/*
 * Certified message queue session built on RvCmSession. Its constructors use an eight-argument
 * createImp that starts the imp with a scheduler name, weight, heartbeat and activation interval
 * in place of a ledger. Two further createImp overloads that take ledger-style arguments have
 * empty bodies. enable() calls natInitQ with the scheduler values held in the imp, and the accept,
 * complete, listener weight and listener task settings are set and read through CmImp. Listeners
 * on this session confirm subjectless messages by sequence number, because
 * RvCmListener.runCallback tests for RvCmqSession.
 */
package COM.TIBCO.rv;

/**
 *  Certified message queue (CMQ) session.
 */
public class RvCmqSession extends RvCmSession implements RvCmErrors {

    /**
     * Default values for the pooled-publication times and the listener weight and task settings
     * handled below.
     */
    public static final int DEFAULT_ACCEPT_TIME         = 0;
    public static final int DEFAULT_COMPLETE_TIME       = 0;
    public static final int DEFAULT_LISTENER_WEIGHT     = 1;
    public static final int DEFAULT_LISTENER_TASKS      = 1;

    /**
     * Empty body: calling this overload leaves imp and CmImp unset.
     */
    protected void createImp(String service,     //Can be null
                             String network,     //Can be null
                             String daemon,      //Can be null
                             String schedulerName,
                             String ledgerFile,
                             boolean requireOldMsgs,
                             long defaultTimeLimit
                             )
        throws RvException
    { /* Hide this imp-specific stuff */ }

    /**
     * Also empty; the relay-agent variant likewise builds no imp.
     */
    protected void createImp(String service,
                             String network,
                             String daemon,
                             String schedulerName,
                             String ledgerFile,
                             boolean requireOld,
                             long defaultTimeLimit,
                             String relayAgent)
        throws RvException
    { /* Hide this imp-specific stuff */ }

    /** Set up a CMQ session.  You may provide a scheduler weight, heartbeat
     * and activation.
     * @param service The rv service for this process.
     * @param network The rv network for this process.
     * @param daemon The rv daemon connection spec for this process.
     * @param schedulerName The CMQ scheduler for this CMQ
     * @param schedWeight The scheduler weight for this CMQ instance
     * @param schedHeart The scheduler heartbeat interval for this CMQ 
     * instance (seconds)
     * @param schedActive The scheduler activation interval for this CMQ instance
     * @param autoEnable Whether to enable the session immediately
     */
    protected void createImp(String service,
                             String network,
                             String daemon,
                             String schedulerName,
                             int    schedWeight,
                             int    schedHeart,
                             int    schedActive,
                             boolean autoEnable)
        throws RvException {

        // Same imp class and the same two-field assignment as RvCmSession, so RvCmListener and
        // RvCmSender can still cast session.imp. The implicit RvCmSession() has already started
        // an unnamed certified session; it is ended first so that its dispatch thread does not
        // outlive term().
        if (CmImp != null) CmImp.term();
        CmImp = new RvdCmSessionImp();
        imp = CmImp;
        try {
            // The default time limit is fixed at 60 for start; setDefaultTimeLimit, inherited from
            // RvCmSession, can change it afterward.
            CmImp.start(this, service, network, daemon,
                        schedulerName,
                        schedWeight, schedHeart, schedActive,
                        RVCM_DEFAULT_TIME_LIMIT, autoEnable);
        }
        catch(RvException rvException) {
            // An RvException passes through with its own code; anything else is wrapped with code
            // 1 and kept as the cause.
            throw rvException;
        }
        catch(Exception likelyNoMemoryException) {
            throw new RvException("Can't create rvd session handler.", RV_INIT_FAILURE, likelyNoMemoryException);
        }
    }

    /**
     * Create a CMQ Session.
     * @param service The rv service for this process.
     * @param network The rv network for this process.
     * @param daemon The rv daemon connection spec for this process.
     * @param schedulerName The CMQ scheduler for this CMQ
     * @param schedWeight The scheduler weight for this CMQ instance
     * @param schedHeart The scheduler heartbeat interval for this CMQ instance
     * @param schedActive The scheduler activation interval for this CMQ instance
     */
    public RvCmqSession(String service,
                        String network,
                        String daemon,
                        String schedulerName,
                        int    schedWeight,
                        int    schedHeart,
                        int    schedActive)
        throws RvException
    {
        // Enables immediately; the eight-argument constructor lets the caller defer and call
        // enable() later.
        createImp(service, network, daemon,
                  schedulerName,
                  schedWeight, schedHeart, schedActive,
                  true);
    }

    public RvCmqSession(String service,
                        String network,
                        String daemon,
                        String schedulerName,
                        int    schedWeight,
                        int    schedHeart,
                        int    schedActive,
                        boolean autoEnable)
        throws RvException
    {
        createImp(service, network, daemon,
                  schedulerName,
                  schedWeight, schedHeart, schedActive,
                  autoEnable);
    }

    public void enable() throws RvException {
        // Reads the scheduler weight, heartbeat and activation from CmImp fields rather than
        // taking arguments, so enable cannot change them.
        CmImp.natInitQ(CmImp.schedulerWeight, CmImp.schedulerHeartbeat,
                       CmImp.schedulerActivation);
    }

    /**
     * Fetch the CMQ Scheduler weight
     */
    public int schedulerWeight()
    {
        // The three scheduler getters read CmImp fields directly; this class offers no setters for
        // them.
        return (CmImp.schedulerWeight);
    }

    /**
     * Fetch the CMQ Scheduler heartbeat interval
     */
    public int schedulerHeartbeat()
    {
        return (CmImp.schedulerHeartbeat);
    }

    /**
     * Fetch the CMQ Scheduler failover activation interval
     */
    public int schedulerActivation()
    {
        return (CmImp.schedulerActivation);
    }

    /**
     * Set minimum <tt>accept not received</tt> pooled-publication timeout
     * @param acceptTime pooled-publication time-out value (seconds).
     * @exception RvException
     */
    public void setAcceptTime(int acceptTime) throws RvException {
        // The pooled-publication and listener settings go through CmImp calls that can throw
        // RvException, unlike the scheduler getters, which read fields.
        CmImp.setAcceptTime(acceptTime);
    }

    /**
     * Fetch minimum <tt>accept not received</tt> pooled-publication timeout
     * @exception RvException
     */
    public int acceptTime() throws RvException {
        return (CmImp.acceptTime());
    }

    /**
     * Set <tt>complete not received</tt> pooled-publication timeout
     * @param completeTime pooled-publication time-out value (seconds).
     * @exception RvException
     */
    public void setCompleteTime(int completeTime) throws RvException {
        CmImp.setCompleteTime(completeTime);
    }

    /**
     * Fetch <tt>complete not received</tt> pooled-publication timeout
     * @exception RvException
     */
    public int completeTime() throws RvException {
        return (CmImp.completeTime());
    }

    /**
     * Set maximum scheduling weight for pooled subscriber callbacks
     * @param schedulerWeight maximum scheduling weight value.
     * @exception RvException
     */
    public void setListenerWeight(int schedulerWeight) throws RvException {
        CmImp.setListenerWeight(schedulerWeight);
    }

    /**
     * Fetch maximum scheduling weight for pooled subscriber callbacks
     * @exception RvException
     */
    public int listenerWeight() throws RvException {
        return (CmImp.listenerWeight());
    }

    /**
     * Set maximum concurrent active pooled subscriber-tasks
     * @param maxListeners maximum concurrent active pooled
     * subscriber-task count
     * @exception RvException
     */
    public void setListenerTasks(int maxListeners) throws RvException {
        // Sets the maximum number of pooled subscriber tasks that may run at once; the default is
        // DEFAULT_LISTENER_TASKS, which is 1.
        CmImp.setListenerTasks(maxListeners);
    }

    /**
     * Fetch maximum concurrent active pooled subscriber-tasks
     * @exception RvException
     */
    public int listenerTasks() throws RvException {
        return (CmImp.listenerTasks());
    }

}
