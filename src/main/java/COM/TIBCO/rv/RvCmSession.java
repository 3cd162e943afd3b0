/*
 * Certified-messaging session. Every constructor calls the nine-argument createImp, which builds
 * an RvdCmSessionImp, stores it both in the generic imp field from RvSession and in the typed
 * CmImp field, and starts it. All later methods delegate to CmImp, so the two fields must keep
 * pointing at the same object. The sender and listener factory overloads fill in defaults (null
 * confirm subject, the session's current default time limit, timeout 0, null closure) and end in
 * CmImp.newCertifiedSender or CmImp.newCertifiedListener. When autoEnable is false, enable()
 * performs the deferred initialization.
 */
package COM.TIBCO.rv;

/**
 *  Session for certified messaging.
 */
public class RvCmSession extends RvSession {

    // Default time in seconds to remember a message.
    public static final int RVCM_DEFAULT_TIME_LIMIT = 60;

    /**
     * Left empty: this three-argument form creates no imp, and certified imps come only from the
     * nine-argument createImp below.
     */
    protected void createImp(String service,
                             String network,
                             String daemon)
    {/* Unused for certified sessions */}

    /**
     * Create a certified session.
     * @param service The rv service for this process.
     * @param network The rv network for this process.
     * @param daemon The rv daemon connection spec for this process.
     * @param messagingName The certified messaging name.
     * @param ledgerFile The certified ledger file name.
     * @param retainFile If true, keep the log file in between sessions
     * so messages may be repeated.
     * @param defaultTimeLimit The default interval to hold messages.
     * @param relayAgent The relay agent.
     * @param autoEnable Whether to enable the session immediately.
     */
    protected void createImp(String service,
                             String network,
                             String daemon,
                             String messagingName,
                             String ledgerFile,
                             boolean retainFile,
                             long defaultTimeLimit,
                             String relayAgent,
                             boolean autoEnable)
        throws RvException {
        // imp and CmImp must refer to the same object, because RvCmListener and RvCmSender cast
        // session.imp to RvdCmSessionImp to reach the certified operations.
        CmImp = new RvdCmSessionImp();
        imp = CmImp;
        try {
            // All nine arguments go to start unchanged, including autoEnable, which decides
            // whether the session is usable right away.
            CmImp.start(this, service, network, daemon,
                                messagingName, ledgerFile,
                                retainFile, defaultTimeLimit, relayAgent, autoEnable);
        }
        catch(RvException rvException) {
            // An RvException from start passes through unchanged so its own code survives; any
            // other exception is wrapped with code 1 and kept as the cause.
            throw rvException;
        }
        catch(Exception likelyNoMemoryException) {
            throw new RvException("Can't create rvd session handler.", RV_INIT_FAILURE, likelyNoMemoryException);
        }
    }

    public RvCmSession() throws RvException {
        // Defaults: null service, network, daemon, messaging name and ledger file, no retained
        // file, a 60-second limit equal to RVCM_DEFAULT_TIME_LIMIT, no relay agent, and immediate
        // enabling.
        createImp(null, null, null, null, null, false, RVCM_DEFAULT_TIME_LIMIT, null, true);
    }

    /**
     * Create a certified session.
     * @param service The rv service for this process.
     * @param network The rv network for this process.
     * @param daemon The rv daemon connection spec for this process.
     * @param messagingName The certified messaging name.
     * @param ledgerFile The certified ledger file name.
     * @param retainFile If true, keep the log file in between sessions
     * so messages may be repeated.
     * @param defaultTimeLimit The default interval to hold messages.
     */
    public RvCmSession(String service,
                       String network,
                       String daemon,
                       String messagingName,
                       String ledgerFile,
                       boolean retainFile,
                       long defaultTimeLimit)
        throws RvException {
        // Same as the nine-argument constructor with no relay agent and autoEnable true.
        createImp(service, network, daemon,
                  messagingName, ledgerFile,
                  retainFile, defaultTimeLimit, null, true);
    }

    /**
     * Create a certified session with Rva Mode.
     * @param service The rv service for this process.
     * @param network The rv network for this process.
     * @param daemon The rv daemon connection spec for this process.
     * @param messagingName The certified messaging name.
     * @param ledgerFile The certified ledger file name.
     * @param retainFile If true, keep the log file in between sessions
     * so messages may be repeated.
     * @param defaultTimeLimit The default interval to hold messages.
     * @param relayAgent The Address of the RelayAgent for CM Request/Reply communication.
     */
    public RvCmSession(String service,
                       String network,
                       String daemon,
                       String messagingName,
                       String ledgerFile,
                       boolean retainFile,
                       long defaultTimeLimit,
                       String relayAgent)
        throws RvException {
        // Relay agent supplied; the session is still enabled at once.
        createImp(service, network, daemon,
                  messagingName, ledgerFile,
                  retainFile, defaultTimeLimit,
                  relayAgent, true);
    }

    public RvCmSession(String service,
                       String network,
                       String daemon,
                       String messagingName,
                       String ledgerFile,
                       boolean retainFile,
                       long defaultTimeLimit,
                       String relayAgent,
                       boolean autoEnable)
        throws RvException {
        // The only constructor here that can defer enabling; with autoEnable false the caller uses
        // enable() afterward.
        createImp(service, network, daemon,
                  messagingName, ledgerFile,
                  retainFile, defaultTimeLimit,
                  relayAgent, autoEnable);
    }

    public void enable() throws RvException {
        // Runs the native initialization on the already-started imp; RvCmqSession overrides this
        // method with natInitQ and its scheduler settings.
        CmImp.natInit();
    }

    /**
     * Fetch the messaging name for this session.
     */
    public String name() {
        // name, ledgerFile and requireOldMsgs read CmImp fields directly, so they report whatever
        // values the imp holds at the time of the call.
        return CmImp.name;
    }

    /**
     * Fetch the ledger file name for this session.
     */
    public String ledgerFile() {
        return CmImp.ledgerName;
    }

    /**
     * Whether old messages are required for this session.
     */
    public boolean requireOldMsgs() {
        return CmImp.requireOld;
    }

    /**
     * Fetch the default time limit (in seconds) to hold messages.
     */
    public long defaultTimeLimit() {
        // The value is in seconds, and it is the same field that the newCmSender overloads without
        // a time limit read.
        return (CmImp.defaultTimeLimit);
    }

    /**
     * Set the default time limit (in seconds) to hold messages.
     */
    public void setDefaultTimeLimit(long value) {
        // Only senders created afterward through the default-taking newCmSender overloads see the
        // new value; existing RvCmSender objects keep their own timeLimit field.
        CmImp.defaultTimeLimit = value;
    }

    /**
     * Allow the listener on the given subject.
     * @param subject The listener subject.
     */
    public void allowListener(String subject)
        throws RvException {
        // The subject goes straight to CmImp; no validation happens here.
        CmImp.allowListener(subject);
    }

    /**
     * Disallow the listener on the given subject.
     * @param subject The listener subject.
     */
    public void disallowListener(String subject)
        throws RvException {
        // Mirror of allowListener; the subject is passed through unchecked.
        CmImp.disallowListener(subject);
    }

    /**
     * Go through a "ledger" file, one item at a time.
     * @param ledgerFile The file to get items from.
     * @param handler The object to be notified of an item.
     * @param closure Your data to be passed to the handler.
     * @exception RvException
     */
    public void reviewLedger(String ledgerFile,
                             RvCmReviewCallback handler,
                             Object closure)
        throws RvException {
        // CmImp drives the handler's onLedgerItem once per item, passing the closure along; the
        // file named here may differ from this session's own ledger.
        CmImp.reviewLedger(ledgerFile, handler, closure);
    }

    /**
     * Write/flush the data to the ledger file
     */
    public void syncLedgerFile()
        throws RvException {
        // Delegates the flush entirely to CmImp; any RvException from it reaches the caller.
        CmImp.syncLedgerFile();
    }

    /**
     * Create a new RvCmSender.
     * @param messageName The messageName for this sender.
     * @exception RvException
     */
    public RvCmSender newCmSender(String messageName)
        throws RvException {
        // Reads the default limit at call time. Example: with defaultTimeLimit 60 this creates a
        // sender with limit 60, and a later setDefaultTimeLimit(120) does not change that sender.
        return newCmSender(messageName, null,
                                 CmImp.defaultTimeLimit);
    }

    /**
     * Create a new RvCmSender.
     * @param messageName The messageName for this sender.
     * @param confirmSubject The (optional) reply messageName for the sender.
     * @exception RvException
     */
    public RvCmSender newCmSender(String messageName, String confirmSubject)
        throws RvException {
        // Same default time limit as above, but with the given confirm subject.
        return newCmSender(messageName, confirmSubject,
                                 CmImp.defaultTimeLimit);
    }

    /**
     * Create a new RvCmSender.
     * @param messageName The messageName for this sender.
     * @param confirmSubject The (optional) reply messageName for the sender.
     * @param timeLimit The time limit in seconds to hold messages for.
     * @exception RvException
     */
    public RvCmSender newCmSender(String messageName,
                               String confirmSubject,
                               long timeLimit)
        throws RvException {
        // All four sender overloads end here. Example: newCmSender("x", 30) becomes
        // newCertifiedSender("x", null, 30).
        return CmImp.newCertifiedSender(messageName, confirmSubject, timeLimit);
    }

    /**
     * Create a new RvCmSender.
     * @param messageName The messageName for this sender.
     * @param timeLimit The time limit for confirmation of delivery in seconds.
     * @exception RvException
     */
    public RvCmSender newCmSender(String messageName,
                               long timeLimit)
        throws RvException {
        return newCmSender(messageName, null, timeLimit);
    }

    // Listeners
    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param closure A reference passed into the callback.
     * @exception RvException
     */
    public RvCmListener newCmListener(RvCmDataCallback handler,
                                      Object closure)
        throws RvException {
        // A null messageName and timeout 0 are the defaults for the listener overloads that omit
        // them.
        return newCmListener(null, 0, handler, closure);
    }

    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param closure A reference passed into the callback.
     * @param timeOut The timeout waiting for data in seconds.
     * @exception RvException
     */
    public RvCmListener newCmListener(long timeOut,
                                      RvCmDataCallback handler,
                                      Object closure)
        throws RvException {
        return newCmListener(null, timeOut, handler, closure);
    }


    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param closure A reference passed into the callback.
     * @param messageName Specifies the messageName for data messages.
     * @exception RvException
     */
    public RvCmListener newCmListener(String messageName,
                                 RvCmDataCallback handler,
                                 Object closure)
        throws RvException {
        return newCmListener(messageName, 0, handler, closure);
    }

    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param closure A reference passed into the callback.
     * @param messageName Specifies the messageName for data messages.
     * @param timeOut The timeout waiting for data in seconds.
     * @exception RvException
     */
    public RvCmListener newCmListener(String messageName,
                                    long timeOut,
                                    RvCmDataCallback handler,
                                    Object closure)
        throws RvException {
        // All eight listener overloads end here, with a null messageName, timeout 0 or a null
        // closure filled in where one is omitted; the imp builds the RvCmListener.
        return CmImp.newCertifiedListener(messageName, timeOut, handler, closure);
    }

    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @exception RvException
     */
    public RvCmListener newCmListener(RvCmDataCallback handler)
        throws RvException {
        // Equivalent to newCmListener(null, 0, handler, null).
        return newCmListener(null, 0, handler, null);
    }

    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param timeOut The timeout waiting for data in seconds.
     * @exception RvException
     */
    public RvCmListener newCmListener(long timeOut,
                                      RvCmDataCallback handler)
        throws RvException {
        return newCmListener(null, timeOut, handler, null);
    }


    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param messageName Specifies the messageName for data messages.
     * @exception RvException
     */
    public RvCmListener newCmListener(String messageName,
                                 RvCmDataCallback handler)
        throws RvException {
        return newCmListener(messageName, 0, handler, null);
    }

    /**
     * Create a new RvCmListener.
     * @param handler The object to deliver the data to.
     * @param messageName Specifies the messageName for data messages.
     * @param timeOut The timeout waiting for data in seconds.
     * @exception RvException
     */
    public RvCmListener newCmListener(String messageName,
                                    long timeOut,
                                    RvCmDataCallback handler)
        throws RvException {
        return newCmListener(messageName, timeOut, handler, null);
    }

    /**
     * Connect to the Relay Agent specified when creating the session.
     * @exception RvException
     */
    public void connectToRelayAgent() throws RvException {
        // Uses the relay agent address given at construction; a session built without one passes
        // null as that address.
        CmImp.connectToRelayAgent();
    }

    /**
     * Disconnects from current Relay Agent.
     * @exception RvException
     */
    public void disconnectFromRelayAgent() throws RvException {
        // Delegates to CmImp; any RvException reaches the caller.
        CmImp.disconnectFromRelayAgent();
    }

    //Imp
    protected RvdCmSessionImp CmImp;
}
