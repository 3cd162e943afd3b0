// Stand-in for the event server's interface of the same name: an enumeration that knows its size.
package com.velvedex.common.util;

import java.util.Enumeration;

public interface SizedEnumerationIfc extends Enumeration {
    int size();
}
