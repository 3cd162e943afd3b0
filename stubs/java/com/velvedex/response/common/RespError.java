// Stand-in for the event server's class of the same name: an unchecked failure.
package com.velvedex.response.common;

public class RespError extends RuntimeException {
    public RespError(String message) {
        super(message);
    }
}
