package COM.TIBCO.rv;

class RvaHttpRequest {
	protected RvaHttpRequest(RvMsg msg) { 
		request = msg; 
	}    
    
	RvMsg           request;
	RvMsg           reply;
	RvException     rve;
	int             error  = 2;
	boolean         ready  = false; // False while request is being processed.
}
