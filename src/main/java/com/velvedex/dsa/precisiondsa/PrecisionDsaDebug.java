package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;

public class PrecisionDsaDebug {

    /**
     * If true, comments will be printed to the logs from this code.
     */
    public static boolean DEBUG = false;


    public static void println(String s) {
        if (DEBUG) {
            Debug.println(s);
        }
    }
}
