/*
 * Error codes from 3001 to 3010 for fault-tolerance operations, kept apart from the core and
 * message codes in RvErrors.
 */
package COM.TIBCO.rv;

public abstract interface RvFtErrors
{
    public static final int RVFT_ERR_INIT_FAILURE = 3001;
    public static final int RVFT_ERR_INVALID_SESSION = 3002;
    public static final int RVFT_ERR_BAD_ARG = 3003;
    public static final int RVFT_ERR_RESOURCE = 3004;
    public static final int RVFT_FAIL = 3005;
    public static final int RVFT_ERR_VERSION_MISMATCH = 3010;
}
