// Stand-in for the event server's interface of the same name: marks a class that logs through Debug.
package com.velvedex.response.common;

public interface DebugIfc {
}
