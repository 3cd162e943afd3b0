package COM.TIBCO.Rendezvous;

/**
	Interface whose implementation provides the means to handle
	environment problems via callback arguments. This includes
	(tcp) connectivity problems and invalid response to remote
	directives.
*/
public interface RvErrorCallback extends RvErrors
{
	/**
		Method invoked after an error occurs in the environment.
		@param error One of the RvErrors
		@param listener Listener associated with error (optional)
	*/
	public void onError(int error, RvListener listener);
}
