// Stand-in for the event server's class of the same name: points at an org node of a bag by its key.
package com.velvedex.response.common;

import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNode;
import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNodeBag;

public class DynamicOrgNodeBagCachePointer {
    private final AbstractDynamicOrgNodeBag bag;
    private final String key;

    public DynamicOrgNodeBagCachePointer(AbstractDynamicOrgNodeBag bag, String key) {
        this.bag = bag;
        this.key = key;
    }

    public AbstractDynamicOrgNode getOrgNode() throws Exception {
        return bag.getUnpopulatedOrgNodeFromKey(key);
    }
}
