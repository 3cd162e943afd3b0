// Stand-in for the event server's class of the same name: a failure reported to the caller.
package com.velvedex.response.common;

public class RespException extends Exception {
    public RespException(String message) {
        super(message);
    }
}
