// Stand-in for the event server's class of the same name: names an org node of a type.
package com.velvedex.response.dynamicdsa;

public class AbstractDynamicOrgNodeIdentifier {
    private final String displayName;
    private final String key;
    private final String typeName;

    public AbstractDynamicOrgNodeIdentifier(String displayName, String key, String typeName, int typeNum,
            String className, int level, boolean populated) {
        this.displayName = displayName;
        this.key = key;
        this.typeName = typeName;
    }

    public String toString() {
        return typeName + ":" + key + " (" + displayName + ")";
    }
}
