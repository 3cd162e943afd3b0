/*
 * Callback for ordinary data: subject, reply sender, data and the receiving listener.
 */
package COM.TIBCO.rv;

public interface RvDataCallback {
    public void onData(String subject, RvSender replyTo, Object data,
		       RvListener listener);
}
