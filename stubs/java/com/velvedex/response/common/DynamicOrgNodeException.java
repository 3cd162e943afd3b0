// Stand-in for the event server's class of the same name: a failure of a dynamic org node bag.
package com.velvedex.response.common;

public class DynamicOrgNodeException extends RespException {
    public DynamicOrgNodeException(String message) {
        super(message);
    }
}
