/*
 * Checked exception carrying an RvErrors code in error and, from the three-argument constructor
 * only, a cause in internal; constructors given no code use RV_UNDEFINED.
 */
package COM.TIBCO.Rendezvous;

/**
*
* Exception class which wraps exceptions thrown by the Rv system and returns
* internal error codes as defined in RvErrors.
*/
public class RvException extends Exception {

	public int error;
	public Throwable internal;

	RvException() { error = RvErrors.RV_UNDEFINED; }
	RvException(String s, int error, Throwable internal) {
		super(s);
		this.error = error;
		this.internal = internal;
	}

	RvException(String s, int error) {
		super(s);
		this.error = error;
	}

	RvException(String s) {
		super(s);
		this.error = RvErrors.RV_UNDEFINED;
	}
}
