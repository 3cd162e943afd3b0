package COM.TIBCO.rv;

/** Callback for registering to receive notification of timer events.
@see RvTimer
*/
public interface RvTimerCallback
{
	public void onTimer(RvTimer timer);
} // RvTimerCallback
