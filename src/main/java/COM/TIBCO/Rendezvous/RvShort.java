/*
 * Number wrapper for a short that widens the value for each of the other numeric accessors.
 */
package COM.TIBCO.Rendezvous;

public class RvShort extends Number {

    private short contents;

    public RvShort(short a) {
        contents = a;
    }

    public String toString() {
        return (new Integer((int) contents)).toString();
    }

    public short shortValue() {
        return contents;
    }

    public int intValue() {
        return (int) contents;
    }

    public long longValue() {
        return (long) contents;
    }

    public float floatValue() {
        return (float) contents;
    }

    public double doubleValue() {
        return (double) contents;
    }

    public int hashCode() {
	return (int) contents;
    }

    /**
     * Equal only to another RvShort holding the same value; an Integer or Short with that value is
     * not equal. hashCode is just the value.
     */
    public boolean equals(Object obj) {
	if (obj != null && obj instanceof RvShort) {
	    if (contents != ((RvShort) obj).shortValue()) return false;
	} else {
	    return false;
	}
	return true;
    }

} // RvShort
