/*
 * Single-method callback that is handed an RvListener.
 */
package COM.TIBCO.Rendezvous;

public interface RvTimeOutCallback {
	void onTimeOut(RvListener listener);
}
