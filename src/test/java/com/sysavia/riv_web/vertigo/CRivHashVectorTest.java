/*
 * Checks CRivHashVector's ordered map behaviour: put keeps an existing key's value and returns it,
 * forcePut replaces it, rhvPutAt moves a key to a given position, and reads by index follow
 * insertion order.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CRivHashVectorTest {

  @Test
  void keepsInsertionOrderByIndex() {
    CRivHashVector hv = new CRivHashVector();
    hv.put("c", 3);
    hv.put("a", 1);
    hv.put("b", 2);
    assertEquals(3, hv.put("c", 30));
    assertEquals("{c=3, a=1, b=2}", hv.toString());
    assertEquals("a", hv.getRHVKeyAt(1));
    assertEquals(2, hv.getRHVValueAt(2));

    hv.forcePut("c", 30);
    // b moves from index 2 to 0 with value 20, so c and a each shift one place right.
    hv.rhvPutAt("b", 20, 0);
    assertEquals("{b=20, c=30, a=1}", hv.toString());
    assertEquals(30, hv.remove("c"));
    assertEquals(1, hv.getRHVIndexOfKey("a"));
    assertEquals(1, hv.getRHVFirstIndexOfValue(1));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> hv.getRHVKeyAt(2));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> hv.rhvPutAt("d", 4, 3));
  }
}
