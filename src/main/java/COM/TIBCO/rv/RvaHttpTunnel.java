/*
 * HTTP tunnel to the agent, for sessions that cannot or may not connect to it directly. Each
 * message goes out as the body of a POST (one frame as RvMsg.writeMsg writes it) to
 * http://host:port/ for the init message and to http://host:port/<session id> afterwards; the
 * session id is the "ret" of the init status. Every response body is one frame: an RvMsg whose
 * fields are the messages the agent holds for this session (statuses and data), in order. An
 * RvaHttpPipe polls with empty POSTs; RvaHttpReqHandler runs the requests one at a time.
 */
package COM.TIBCO.rv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

class RvaHttpTunnel implements RvConstants, RvErrors {

    private RvaSessionImp     sessionImp;
    private Hashtable         idToListeners;
    private RvMsgDispatch     dispatcher; // not started: hands data to listeners
    private RvaHttpReqHandler handler;
    private RvaHttpPipe       pipe;
    private String            url;
    private boolean           lost = false;
    private Object            requestSync = new Object();

    RvaHttpTunnel(RvaSessionImp sessionImp, Hashtable idToListeners) {
	this.sessionImp    = sessionImp;
	this.idToListeners = idToListeners;
	this.dispatcher    = new RvMsgDispatch(sessionImp, null, idToListeners, false);
    }

    void start(Object unused, String host, int port) throws RvException {
	url = "http://" + (host == null ? "localhost" : host) + ":" + port + "/";
	handler = new RvaHttpReqHandler(this);
	RvMsg imsg = new RvMsg();
	imsg.append("mtype", "I"); // message type init
	imsg.append("uid", "JAVA Client");
	imsg.append("vmaj", RvSession.VERSION_MAJOR);
	imsg.append("vmin", RvSession.VERSION_MINOR);
	imsg.append("vupd", RvSession.VERSION_UPDATE);
	try {
	    RvMsg rtn = enqueueStatus(imsg).getValue(RvaSessionImp.RVA_STATUS_TIMEOUT);
	    if (rtn == null) {
		throw new RvException("No status from init msg.", RV_AGENT_NOT_FOUND);
	    } else if (((Integer)rtn.get("sts")).intValue() != 0) {
		throw new RvException("rva: "+((String)rtn.get("txt")), RV_AGENT_ERROR);
	    }
	    url += (String)rtn.get("ret");
	} catch (RvException rve) {
	    cleanup();
	    throw rve;
	}
	pipe = new RvaHttpPipe(sessionImp, this);
	pipe.start();
    }

    void enqueue(RvMsg msg) throws RvException {
	try {
	    deliver(post(msg));
	} catch (RvException rve) {
	    disconnected();
	    throw rve;
	}
    }

    RvStatus enqueueStatus(RvMsg msg) throws RvException {
	RvStatus status = new RvStatus();
	msg.append("mploy", 1); // msg payload
	msg.append("mid", status.requestID()); // request ID
	try {
	    enqueue(msg);
	} catch (RvException rve) {
	    status.setValue(null);
	    throw rve;
	}
	return status;
    }

    boolean openInputPipe(RvaHttpPipe p) {
	try {
	    RvMsg reply = post(null);
	    if (p.isValid()) deliver(reply);
	} catch (RvException rve) {
	    if (p.isValid()) disconnected();
	}
	return p.isValid();
    }

    /*
     * Runs one HTTP request through the request handler.
     */
    private RvMsg post(RvMsg msg) throws RvException {
	RvaHttpReqHandler h = handler;
	RvaHttpRequest r = new RvaHttpRequest(msg);
	if (h != null) {
	    synchronized (requestSync) { // the handler holds one request at a time
		synchronized (h) {
		    h.postRequest(r);
		    while (!r.ready && handler != null) {
			try {
			    h.wait(RvaSessionImp.RVA_STATUS_TIMEOUT);
			} catch (InterruptedException ie) {
			    break;
			}
		    }
		}
	    }
	}
	if (r.error == 1) throw r.rve;
	if (r.error != 0) throw new RvException("Invalid Session", RV_AGENT_DISCONNECTED);
	return r.reply;
    }

    RvMsg executeHttpRequest(RvMsg msg) throws RvException {
	try {
	    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
	    c.setRequestMethod("POST");
	    c.setDoOutput(true);
	    c.setRequestProperty("Content-Type", "application/octet-stream");
	    DataOutputStream out = new DataOutputStream(c.getOutputStream());
	    if (msg != null) RvMsg.writeMsg(out, msg);
	    out.close();
	    DataInputStream in = new DataInputStream(c.getInputStream());
	    RvMsg reply = RvMsg.readMsg(in);
	    in.close();
	    if (sessionImp.dbgtunnel) System.out.println("rvhttp " + url + ": " + msg + " -> " + reply);
	    return reply;
	} catch (IOException ioe) {
	    throw new RvException("Could not reach the agent at " + url, RV_AGENT_DISCONNECTED, ioe);
	}
    }

    /*
     * Hands statuses to their RvStatus and data to every listener under its lid.
     */
    private void deliver(RvMsg reply) {
	Enumeration e = reply.elements();
	while (e.hasMoreElements()) {
	    RvMsg message = (RvMsg) ((RvDatum) e.nextElement()).data;
	    String mtype = (String) message.get("mtype");
	    if ("V".equals(mtype)) {
		RvStatus status = RvStatus.getForID(message.get("reqid"));
		if (status != null)
		    status.setValue(message);
	    } else if ("D".equals(mtype) || "A".equals(mtype)) {
		dispatcher.dispatchIt(message);
	    }
	}
    }

    private void disconnected() {
	if (lost) return;
	lost = true;
	closePipe();
	sessionImp.onDisconnected(idToListeners);
    }

    void closePipe() {
	if (pipe != null) pipe.invalidate();
    }

    void cleanup() {
	closePipe();
	if (handler != null) {
	    handler.invalidate();
	    handler.interrupt();
	    handler = null;
	}
    }
}
