/*
 * Integer status codes carried in RvException.error, in three ranges: small core codes, 1001 to
 * 1011 for message codes, and 500 to 508 for codes raised by this Java layer. The last block of
 * constants reuses values already defined above, so a switch cannot list a constant and its alias
 * as separate cases.
 */
package COM.TIBCO.rv;

public interface RvErrors
{
    public static final int RV_OK = 0;

    public static final int RV_ERR_INIT_FAILURE = 1;

    public static final int RV_ERR_INVALID_SESSION = 2;

    public static final int RV_ERR_BAD_ARG = 3;

    public static final int RV_ERR_VERSION_MISMATCH = 4;

    public static final int RV_ERR_SERVICE_NOT_FOUND = 16;

    public static final int RV_ERR_NETWORK_NOT_FOUND = 17;

    public static final int RV_ERR_DAEMON_NOT_FOUND = 18;

    public static final int RV_ERR_NO_MEMORY = 20;

    public static final int RV_ERR_BAD_SUBJECT = 21;

    public static final int RV_ERR_DAEMON_NOT_CONNECTED = 22;

    public static final int RV_ERR_NONEXISTENT_ID = 23;

    public static final int RV_ERR_HOSTNAME_FAILED = 24;

    public static final int RV_ERR_HOSTBYNAME_FAILED = 25;

    public static final int RV_ERR_NO_HOSTADDR = 26;

    public static final int RV_ERR_NOT_PERMITTED = 27;

    public static final int RVMSG_ERR_NOT_INITIALIZED = 1001;

    public static final int RVMSG_ERR_INVALID_SESSION = 1002;

    public static final int RVMSG_ERR_BAD_ARG = 1003;

    public static final int RVMSG_ERR_VERSION_MISMATCH = 1004;

    public static final int RVMSG_ERR_OUT_OF_SPACE = 1008;

    public static final int RVMSG_ERR_BAD_NAME = 1009;

    public static final int RVMSG_ERR_BAD_DATA = 1010;

    public static final int RVMSG_ERR_NOT_FOUND = 1011;

    /**
     * RvException takes this code when it is built without an explicit code.
     */
    public static final int RV_UNDEFINED = 500;

    public static final int RV_AGENT_NOT_FOUND = 501;

    public static final int RV_AGENT_DISCONNECTED = 502;

    /**
     * RvEvent's constructor throws this code when it is given a null handler.
     */
    public static final int RV_INVALID_HANDLER = 503;

    public static final int RV_SEND_DENIED = 504;

    public static final int RV_AGENT_ERROR = 505;

    public static final int RV_INVALID_FIELD_NAME = 506;

    public static final int RV_INVALID_INTERVAL = 507;

    public static final int RV_REQUEST_FAILED = 508;

    /**
     * Each of these aliases shares a value with an earlier constant: RV_HOSTNAME_FAILURE and
     * RV_ERR_HOSTBYNAME_FAILED are both 25, so comparing error against either name matches the
     * same failures.
     */
    public static final int RV_HOSTNAME_FAILURE = 25;
    /**
     * RvFtMember and RvFtMonitor throw code 2 when their session is no longer valid, which matches
     * both this name and RV_ERR_INVALID_SESSION.
     */
    public static final int RV_TERMINATED_SESSION = 2;
    public static final int RV_INVALID_ARG = 3;
    public static final int RV_INVALID_SUBJECT = 21;
    public static final int RV_INVALID_OPERATION = 27;
    public static final int RV_INVALID_MESSAGE = 1010;
    /**
     * The FT classes throw code 1 when the session does not use rvd, so that failure reads as
     * RV_INIT_FAILURE.
     */
    public static final int RV_INIT_FAILURE = 1;
}
