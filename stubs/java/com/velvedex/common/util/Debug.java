// Stand-in for the event server's class of the same name: it logs to the stream given to start().
package com.velvedex.common.util;

import java.io.PrintStream;

public class Debug {
    private static PrintStream out;

    /** Starts logging to the given stream; nothing is logged before. */
    public static void start(PrintStream stream) {
        out = stream;
    }

    public static void println(Object o) {
        if (out != null) {
            out.println(o);
        }
    }

    public static void print(Object o) {
        if (out != null) {
            out.print(o);
        }
    }

    public static void log(Object o) {
        println(o);
    }

    public static void printStackTrace(Throwable t) {
        if (out != null) {
            t.printStackTrace(out);
        }
    }
}
