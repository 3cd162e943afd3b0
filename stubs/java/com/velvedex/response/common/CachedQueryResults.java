// Stand-in for the event server's class of the same name: the org nodes one filter returned, and when.
package com.velvedex.response.common;

import java.util.Vector;

public class CachedQueryResults {
    private final String filter;
    private final long created = System.currentTimeMillis();
    private final Vector items = new Vector();

    public CachedQueryResults(String filter) {
        this.filter = filter;
    }

    public void addItemToResults(DynamicOrgNodeBagCachePointer pointer) {
        items.addElement(pointer);
    }

    public String getFilter() {
        return filter;
    }

    public long getCreated() {
        return created;
    }

    public Vector getItems() {
        return items;
    }
}
