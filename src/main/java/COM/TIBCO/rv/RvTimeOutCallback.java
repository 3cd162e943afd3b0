package COM.TIBCO.rv;

/** Callback for registering to receive notification of listener timeouts.
@see RvListener
*/
public interface RvTimeOutCallback
{
	public void onTimeOut(RvListener listener);
} // RvTimeOutCallback
