// Stand-in for the event server's class of the same name: an org node with a key, a name and variables.
package com.velvedex.response.dblayer;

import com.velvedex.common.util.VarGetSettable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrgNode implements VarGetSettable {
    private String key;
    private String name;
    private final Map vars = new LinkedHashMap();

    public String getKey() {
        return key;
    }

    protected void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public synchronized Object getVar(String varName) {
        return vars.get(varName);
    }

    public synchronized void setVar(String varName, Object value) {
        vars.put(varName, value);
    }

    public synchronized String[] getAttributeNames() {
        return (String[]) vars.keySet().toArray(new String[0]);
    }
}
