/*
 * Daemon thread, started by its own constructor, that runs HTTP requests through the tunnel one at
 * a time. postRequest hands over a request under requestLock. The loop executes it, then stores
 * the reply or exception in the request, sets ready and notifies threads waiting on the handler.
 * The loop ends after a request completes once invalidate has been called.
 */
package COM.TIBCO.rv;

class RvaHttpReqHandler extends Thread {
    private Object        requestLock = new Object();
    private RvaHttpRequest request;
    private RvaHttpTunnel tunnel;
    private boolean       valid       = true;

    RvaHttpReqHandler(RvaHttpTunnel tunnel) {
	super("RVA Http Request Thread");
	this.tunnel = tunnel;
	try {
		setDaemon(true);
	} catch (Exception e) {}
	start();
	Thread.yield();
    }

    public void run() {
	do {
	    handleRequest();
	} while (valid);
    }

    protected void invalidate() {
	valid = false;
    }

    protected void postRequest(RvaHttpRequest r) {
	synchronized (requestLock) {
	    request = r;
	    requestLock.notify();
	}
    }

    private RvaHttpRequest getRequest() {
	RvaHttpRequest r = null;

	if (request == null) {
	    try {
		requestLock.wait();
		if (request == null)
		    throw new InternalError("request was null after wait");
	    } catch (InterruptedException ie) {
		// An interrupt discards any pending request and returns null, so handleRequest returns
		// false and run loops again while valid.
		request = null;
		return null;
	    }
	}
	r = request;
	request = null;
	return r;
    }

    private boolean handleRequest() {
	RvMsg          response = null;
	RvException    rve      = null;
	RvaHttpRequest r;

	synchronized (requestLock) {
	    r = getRequest();
	    if (r == null)  return false;
	    try {
		response = tunnel.executeHttpRequest(r.request);
	    } catch (RvException anRve) { 
		rve = anRve;
	    }
	}
	synchronized (this) {
	    r.ready = true;
	    if (valid) {
		if (rve == null) {
		    r.reply = response;
		    r.error = 0;
		    r.rve   = null;
		} else { 
		    r.reply = null; 
		    r.error = 1;
		    r.rve   = rve;
		}
		this.notifyAll();
		return true;
	    }  else {
		return false;
	    }
	}
    }
}
