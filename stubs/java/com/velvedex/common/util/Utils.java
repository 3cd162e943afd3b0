// Stand-in for the event server's class of the same name.
package com.velvedex.common.util;

public class Utils {
    /** Enumerates the elements of an array. */
    public static SizedEnumerationIfc enumerateArray(final Object[] array) {
        return new SizedEnumerationIfc() {
            private int next = 0;

            public int size() {
                return array.length;
            }

            public boolean hasMoreElements() {
                return next < array.length;
            }

            public Object nextElement() {
                if (next >= array.length) {
                    throw new java.util.NoSuchElementException();
                }
                return array[next++];
            }
        };
    }
}
