/*
 * Pluggable byte transform that RvEncrypted applies before framing and after unframing.
 */
package COM.TIBCO.rv;

public interface RvCryptFilter {
    public byte[] encrypt(byte[] in);
    public byte[] decrypt(byte[] in);
}
