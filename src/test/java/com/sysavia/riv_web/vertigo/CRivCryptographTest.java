/*
 * Checks that rcCryptOneWay gives the same result for the same input, distinguishes a change of
 * case and the empty string, returns 13 characters for this input, and does not contain the plain
 * password.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CRivCryptographTest {

  @Test
  void oneWayCryptIsStableAndTellsPasswordsApart() {
    String once = CRivCryptograph.rcCryptOneWay("secret");
    assertEquals(once, CRivCryptograph.rcCryptOneWay("secret"));
    assertNotEquals(once, CRivCryptograph.rcCryptOneWay("secreT"));
    assertNotEquals(once, CRivCryptograph.rcCryptOneWay(""));
    assertEquals(13, once.length());
    assertFalse(once.contains("secret"));
  }
}
