/*
 * Callback that receives an error code and the listener it concerns.
 */
package COM.TIBCO.rv;

public interface RvErrorCallback extends RvErrors  {
    public void onError(int code, RvListener messageName);
}
