/*
 * Mutable pair of a name and any data object; neither is checked for null.
 */
package COM.TIBCO.Rendezvous;

/**
 * Named datum used by Rv when transmitting structured opaque objects
 */
public class RvDatum {
	public String name;
	public Object data;

	public RvDatum(String name, Object data) {
		this.name = name;
		this.data = data;
	}
}
