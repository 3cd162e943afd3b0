/*
 * Background thread that asks the tunnel to open its input pipe every delay milliseconds, 200 by
 * default. It stops when the tunnel reports failure, when invalidate is called, or when the thread
 * is interrupted.
 */
package COM.TIBCO.rv;

class RvaHttpPipe extends Thread implements RvConstants, RvErrors {
    private RvaSessionImp sessionImp;
    private RvaHttpTunnel tunnel;
    private boolean       valid = true;
    private long          delay = 200;

    RvaHttpPipe(RvaSessionImp sessionImp, RvaHttpTunnel tunnel) {
	super("RVA Http Pipe Thread");
	this.sessionImp = sessionImp;
	this.tunnel     = tunnel;
	valid           = true;
    }

    protected long getDelay() {
	return delay;
    }

    protected void setDelay(long delay) {
	this.delay = delay;
    }
    
    protected boolean isValid() {
	return valid;
    }

    protected void invalidate() {
	valid = false;
    }

    public final void run() {
	while (valid) {
	    try {
		Thread.sleep(delay);
	    } catch (InterruptedException ie) {
		valid = false;
		break;
	    }
	    // Checking again after the sleep means an invalidate made during the sleep skips the next
	    // open.
	    if (!valid) break;
	    if (!tunnel.openInputPipe(this)) {
		valid = false;
		break;
	    } 
	}
    }
}
