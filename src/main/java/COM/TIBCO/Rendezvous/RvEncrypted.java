/*
 * Holds encrypted bytes; toString shows only their count, e.g. "16 Encrypted bytes".
 */
package COM.TIBCO.Rendezvous;

/**
	Wrapper for encrypted objects.
*/
public class RvEncrypted {
	public byte[] contents;

	public RvEncrypted(byte[] contents) {
		this.contents = contents;
	}

	public String toString() { return contents.length + " Encrypted bytes"; }
}
