// Stand-in for the event server's class of the same name: names an org node of a type.
package com.velvedex.response.dynamicdsa;

public class AbstractDynamicOrgNodeIdentifier {
    public AbstractDynamicOrgNodeIdentifier(String displayName, String key, String typeName, int typeNum,
            String className, int level, boolean populated) {
    }
}
