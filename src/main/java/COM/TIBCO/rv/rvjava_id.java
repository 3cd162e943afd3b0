/*
 * Holds identification constants: a printable banner, the version string, and the same version as
 * three Integer parts (5, 3, 11).
 */
package COM.TIBCO.rv;

public class rvjava_id {

    public static final String banner =
	"\nTIB/Rendezvous Java API\nCopyright 1996-1999 by Northwind Systems Ltd.\nAll rights reserved.\n\n"+
	"Version 5.3.11\n";
	
    public static final String version = "5.3.11";
    public static final Integer version_major = new Integer(5);
    public static final Integer version_minor = new Integer(3);
    public static final Integer version_update = new Integer(11);

}
