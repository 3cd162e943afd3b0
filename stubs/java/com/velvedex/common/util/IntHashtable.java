// Stand-in for the event server's class of the same name: a table keyed by int.
package com.velvedex.common.util;

import java.util.Hashtable;

public class IntHashtable {
    private final Hashtable table = new Hashtable();

    public synchronized Object get(int key) {
        return table.get(Integer.valueOf(key));
    }

    public synchronized Object put(int key, Object value) {
        return table.put(Integer.valueOf(key), value);
    }

    public synchronized Object remove(int key) {
        return table.remove(Integer.valueOf(key));
    }
}
