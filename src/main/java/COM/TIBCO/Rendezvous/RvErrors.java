/*
 * Error codes set in RvException.error and passed to RvErrorCallback.onError; RV_UNDEFINED is used
 * when no more specific code applies.
 */
package COM.TIBCO.Rendezvous;

/**
*
* Defines error codes that might occur during operation of
* the module.
*/
public interface RvErrors
{
	/**
	*	This exception code applies if others do not.
	*/
	public final static int RV_UNDEFINED = 1;

	/**
	 * Codes run 10 to 23 with 14 unused, so treat them as distinct values rather than a dense
	 * range.
	 */
	public final static int RV_HOSTNAME_FAILURE = 10;
	public final static int RV_AGENT_NOT_FOUND = 11;
	public final static int RV_AGENT_DISCONNECTED = 12;
	public final static int RV_TERMINATED_SESSION = 13;
	public final static int RV_INVALID_ARG = 15;
	public final static int RV_INVALID_INTERVAL = 16;
	public final static int RV_INVALID_SUBJECT = 17;
	public final static int RV_INVALID_HANDLER = 18;
	public final static int RV_INVALID_OPERATION = 19;
	public final static int RV_INVALID_MESSAGE = 20;
	public final static int RV_SEND_DENIED = 21;
	public final static int RV_AGENT_ERROR = 22;
	public final static int RV_INVALID_FIELD_NAME = 23;
}
