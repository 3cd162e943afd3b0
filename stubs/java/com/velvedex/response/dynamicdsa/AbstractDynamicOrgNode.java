// Stand-in for the event server's class of the same name: an org node held by a dynamic bag, populated
// from its data source.
package com.velvedex.response.dynamicdsa;

import com.velvedex.response.dblayer.OrgNode;

public abstract class AbstractDynamicOrgNode extends OrgNode {
    void init(String key) {
        setKey(key);
    }

    public void setIsPopulated() {
    }
}
