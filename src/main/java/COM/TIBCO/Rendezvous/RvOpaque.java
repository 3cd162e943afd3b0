package COM.TIBCO.Rendezvous;

/**
  * An RvOpaque object defines an opaque field in a Message. It wraps a byte array as
  * a public data member so that a byte[] array can be moved into and out of fields 
  * inside RvMsg objects.
  *
  */
public class RvOpaque
{
  //
  //  the raw bytes of the field
  //
  public byte[] contents;

  public RvOpaque(byte[] contents) {
      this.contents = contents;
  }

  public String toString() {
      return new StringBuffer().append(contents.length).append(" Opaque bytes").toString();
  }
}
