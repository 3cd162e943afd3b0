package COM.TIBCO.Rendezvous;

/**
	Interface whose implementation provides the means to handle received data.
	A Java-type closure can be used by giving away a user class instance,
	through the constructor of class {@link RvListener} or method {@link RvSession#listen} etc.
	passed via callback arguments of to the implementation method.

	The received message will be passed in the implementation method's <i>msg</i> argument.
	The <i>sender</i> argument directs a Reply message to the proper RvSender instance.
	If sender is not null then a reply can be issued directly via calling on method {@link RvSender#sendMsg}
 */
public interface RvDataCallback
{
	/**
		Method invoked via a Rv callback when data is received.
		@param subject Subject to which message was sent
		@param sender Reference to required Sender object for a reply, or null
		@param msg Reference to received RvMsg object
		@param listener Reference to RvListener object for this receive event
		@see RvListener */
	public void onData(String subject, RvSender sender, Object msg, RvListener listener);
}
