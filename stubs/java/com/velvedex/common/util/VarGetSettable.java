// Stand-in for the event server's interface of the same name: an object with named variables.
package com.velvedex.common.util;

public interface VarGetSettable {
    Object getVar(String name);

    void setVar(String name, Object value);
}
