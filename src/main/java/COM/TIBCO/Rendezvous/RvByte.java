/*
 * Wraps one signed byte as an immutable Number; every numeric view sign-extends it, and equality
 * and hashing both use the byte value alone.
 */
package COM.TIBCO.Rendezvous;

/**
 * Class that wraps a byte data type.
*/
public class RvByte
	extends Number
{
	/**
	 * Range is -128 to 127: (byte)0xFF is stored as -1, so intValue() returns -1 and toString()
	 * gives "-1", not 255.
	 */
	private byte contents;

	/** Initialise the wrapper
		@param contents byte object to be wrapped
	 */
	public RvByte(byte contents) {
		this.contents = contents;
	}
	
	/** Provide a String view of the wrapped byte object
		@return String version of the object
	*/
        public String toString() { return new Integer(contents).toString(); }

	/** Retrieve the wrapped object as a byte
		@return byte primitive object */
	public byte byteValue() { return contents; }

	/**
	 * Retrieve the wrapped object as an int
	 *
	 * @return int primitive object
	 */
	public int intValue() { return contents; }

	/**
	 * Retrieve the wrapped object as a long
	 *
	 * @return long primitive object
	 */
	public long longValue() { return contents; }

	/**
	 * Retrieve the wrapped object as a float
	 *
	 * @return float primitive object
	 */
	public float floatValue() { return contents; }

	/**
	 * Retrieve the wrapped object as a double
	 *
	 * @return double primitive object
	 */
	public double doubleValue() { return contents; }

	/**
	 * Retrieve the hashcode for this object
	 *
	 * @return hashcode for this object
	 */
	public int hashCode() { return contents; }

	/**
	 * Test if this object is equal to another object
	 * @param o Object with which to compare this object
	 * @return true if objects' contents are equal, otherwise false
	 * If o is not an RvByte, always returns false
	 */
	public boolean equals(Object o)
	{
		// Anything not an RvByte is unequal, even an Integer holding the same value; subclass
		// instances pass this check.
		if (o == null || !(o instanceof RvByte))
			return false;

		// hashCode returns the same byte, so equal wrappers hash alike: new RvByte((byte)5) hashes
		// to 5.
		if (contents != ((RvByte)o).byteValue())
			return false;

		return true;
	}
}
