/*
 * Base for senders and listeners that records the owning session, and refuses construction with
 * RvException code 2 when that session's imp is no longer marked valid.
 */
package COM.TIBCO.rv;

/**
 * RvActivity is the base class for RvSender and RvListener
 * Base class providing, at the moment, only session bookkeeping for
 * derived classes
 */
abstract public class RvActivity implements RvErrors {

    RvActivity(RvSession Session) throws RvException {
        if (!Session.imp.isValid) {
            throw new RvException("Terminated session", RV_TERMINATED_SESSION);
        }
        this.session = Session;
    }

    public final RvSession session() {
        return session;
    }

    RvSession session;
}
