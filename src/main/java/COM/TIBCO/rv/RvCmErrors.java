/*
 * Integer error codes for certified and certified-queue messaging, all in the 2000 range. Callers
 * compare the int code carried by an RvException against these values.
 */
package COM.TIBCO.rv;

/**
 * The error codes returned by the Certified functions.
 */
public interface RvCmErrors {

    /** There was some problem creating the certified session */
    public static final int RVCM_ERR_INIT_FAILURE = 2001;

    /** The session was either not setup or has been terminated */
    public static final int RVCM_ERR_INVALID_SESSION = 2002;

    /** Data arguments or parameters were out of range */
    public static final int RVCM_ERR_BAD_ARG = 2003;

    /** An invalid CM name was supplied to a certified session */
    public static final int RVCM_ERR_BAD_SESSION_NAME = 2004;

    /** There wasn't enough available memory to complete the operation */
    public static final int RVCM_ERR_NO_MEMORY = 2020;

    public static final int RVCM_ERR_BAD_SUBJECT = 2021;

    /**
     * RvCmListener.confirm throws this code when explicit confirmation is tried while
     * auto-confirm is still on.
     */
    public static final int RVCM_ERR_ID_CONFIRM_CONFLICT = 2022;

    /** The referenced distribute ID doesn't exist */
    public static final int RVCM_ERR_NONEXISTENT_ID = 2023;

    /** A client has re-registered a subject for a special listener already 
	registered under that subject. */
    public static final int RVCM_ERR_DUPLICATE_SUBJECT = 2024;

    /** A send operation was made on a non-existent sender */
    public static final int RVCM_ERR_NONEXISTENT_PUBLISHER = 2025;

    /** Attempted a listener create, which duplicates paired senders' listens */
    public static final int RVCM_ERR_DISALLOWED_LISTENER = 2027;

    /**
     * These two codes describe a session's enabled state; a session built with autoEnable false is
     * enabled later through enable().
     */
    public static final int RVCM_ERR_SESSION_NOT_ENABLED = 2032;

    public static final int RVCM_ERR_SESSION_ALREADY_ENABLED = 2033;

    /**
     * The codes from 2034 to 2040 concern the ledger file that is named when an RvCmSession is
     * created.
     */
    public static final int RVCM_ERR_LEDGER_NAME_CONFLICT = 2034;

    public static final int RVCM_ERR_PARAMETER_CONFLICT = 2035;

    public static final int RVCM_ERR_FILE_IO_ERROR = 2036;

    public static final int RVCM_ERR_FILE_NO_PERMISSION = 2037;

    public static final int RVCM_ERR_FILE_NOT_LEDGER_OWNER = 2038;

    public static final int RVCM_ERR_CORRUPT_LEDGER_FILE = 2040;

}
