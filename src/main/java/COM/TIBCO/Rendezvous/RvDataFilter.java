package COM.TIBCO.Rendezvous;

/**
	Interface whose implementation provides the means to
	pre-filter received data prior to the callback usually
	associated with a listener.
	<p>
	An implementation of this interface can be set on a listener
	with {@link RvListener#setDelegate}.
	For example, a user doing some form of decryption or scanning for
	viruses might implement this and not have to concern
	himself with the relative complexity inherent in a proper
	general callback. 
 */
public interface RvDataFilter
{
	/**
		Method sent to a data filter allowing data manipulation,
		return of null from this routine stops normal data dispatching.
	@param data Object received from the RvListener
	@param context RvEvent object of the current activity
	*/
	public Object filterData(Object data, RvActivity context);
}
