/*
 * Single-method callback that RvTimerVec.run calls with each timer whose target time has passed.
 */
package COM.TIBCO.Rendezvous;

public interface RvTimerCallback {
	void onTimer(RvTimer timer);
}
