// Stand-in for the event server's class of the same name: only its version.
package com.velvedex.response.server;

public class ResponseServer {
    public static String getVersion() {
        return "1.0";
    }
}
