/*
 * Carries an RvErrors code in error, and optionally an underlying cause in internal, alongside the
 * message.
 */
package COM.TIBCO.rv;

public class RvException
    extends Exception
{
    public int error;

    public Throwable internal;

    RvException()
    {
        // Constructors without an explicit code default to 500, RV_UNDEFINED.
        error = RvErrors.RV_UNDEFINED;
    }

    RvException(String message, int error) {
        super(message);
        this.error = error;
    }

    RvException(String message) {
        super(message);
        error = RvErrors.RV_UNDEFINED;
    }

    RvException(String message, int error, Throwable internal) {
        super(message);
        this.error = error;
        this.internal = internal;
    }
}
