package COM.TIBCO.rv;

/**
 *
 * RvOpaque is an object wrapper for byte[] data. A byte[] object can be passed
 * in to add a new field of type byte[], which is an OPAQUE type in Rendezvous.
 * Parameters of this type should be represented by a public byte[] field where the
 * value of that field is the actual bytes transmitted. The size of a byte array buffer
 * can be ascertained from the byte array itself (value.contents.length). This wrapper
 * is used to efficiently return Rendezvous OPAQUE data using the get method
 * associated with a message. Rendezvous messages don't have a special method
 * call to obtain the value of a fild within the msg; it is instead found by calling
 * get() on the field name of interest.
 * <CENTER> <FONT SIZE="1">
 * <TABLE BORDER="5" WIDTH="100%">
 * <CAPTION> <B>Related Java/Rendezvous Field Type</B> </CAPTION>
 * <TR ALIGN="CENTER">
 * <TH><FONT SIZE="1">Java Type</FONT></TH>
 * <TH><FONT SIZE="1">TIBCO Rendezvous Type</FONT></TH>
 * <TH><FONT SIZE="1">Description</FONT></TH>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.String</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">String</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">A character sequence</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Byte</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">BYTE</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">8-bit signed quantity</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Short</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">SHORT</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">16 bit signed quantity</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Integer</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">INT</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">32 bit signed quantity</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Long</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">LONG</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">64 bit signed quantity</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Float</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">FLOAT</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">32-bit IEEE 754 float</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Double</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">DOUBLE</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">64-bit IEEE 754 double</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.lang.Boolean</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">BOOLEAN</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">True/False</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.net.InetAddress</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">IPADDR32</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">32-bit IP address</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">java.util.Date</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">DATETIME</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">seconds and microseconds since the epoch</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">byte[]</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">OPAQUE</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">Unformatted (unencrypted) byte sequence</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">COM.TIBCO.rv.RvEncrypted</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">ENCRYPTED</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">Encrypted RvMsg</FONT></TD>
 * </TR>
 * <TR>
 * <TH ALIGN="left"><FONT SIZE="1">COM.TIBCO.rv.RvMsg</FONT></TH>
 * <TH ALIGN="left"><FONT SIZE="1">MESSAGE</FONT></TH>*
 * <TD ALIGN="LEFT"><FONT SIZE="1">Valid RvMsg</FONT></TD>
 * </TR>
 * </TABLE>
 * </FONT></CENTER>
 * <p>
 * @see RvMsg
 * @see RvEncrypted
 */
public class RvOpaque {
    public byte[] contents;
    /**
     * Constructs an object containing a single byte[] field.
     * @param buffer the array to wrap
     *
     */
    public RvOpaque(byte[] buffer) {
        contents = buffer;
    }
    /**
     *
     * Returns a string giving the number of bytes held.
     *
     */
    public String toString() {
        return contents.length + " Opaque bytes";
    }

}
