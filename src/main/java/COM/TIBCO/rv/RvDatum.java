/*
 * Mutable pair of a field name and its data object.
 */
package COM.TIBCO.rv;

public class RvDatum {
    public String name;
    public Object data;

    public RvDatum(String name, Object contents) {
        this.name = name;
        this.data = contents;
    }
}
