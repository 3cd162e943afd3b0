// Stand-in for the event server's class of the same name: an org node held by a dynamic bag, populated
// from its data source.
package com.velvedex.response.dynamicdsa;

import com.velvedex.response.dblayer.OrgNode;

public abstract class AbstractDynamicOrgNode extends OrgNode {
    private AbstractDynamicOrgNodeBag bag;
    private boolean populated;

    void init(AbstractDynamicOrgNodeBag bag, String key) {
        this.bag = bag;
        setKey(key);
    }

    public AbstractDynamicOrgNodeBag getBag() {
        return bag;
    }

    public void setIsPopulated() {
        populated = true;
    }

    public boolean isPopulated() {
        return populated;
    }
}
