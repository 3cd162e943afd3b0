/*
 * Checks parsing, joining and matching of dotted addresses: a parsed address reports its depth and
 * its dotted text, raaUnion appends the elements of its second argument to those of its first,
 * isRAAPartialMatch holds when the receiver's elements lead the argument's, and isRAAMatchAddress
 * needs both to be equal.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CRivASN1AddressTest {

  @Test
  void parseUnionAndMatch() {
    CRivASN1Address base = new CRivASN1Address("1.3.6.1");
    assertEquals(4, base.getRAADepth());
    assertEquals(1, base.getRAARelativeAddress());
    assertEquals("1.3.6.1", base.toString());

    CRivASN1Address full = base.raaUnion(base, new CRivASN1Address("2.1"));
    assertEquals("1.3.6.1.2.1", full.toString());
    assertEquals(1, full.getRAARelativeAddress());

    assertTrue(base.isRAAPartialMatch(full));
    assertFalse(new CRivASN1Address("1.3.5").isRAAPartialMatch(full));
    // The longer address does not lead the shorter one, so the partial match is one-way.
    assertFalse(full.isRAAPartialMatch(base));
    assertTrue(full.isRAAMatchAddress(new CRivASN1Address("1.3.6.1.2.1")));
    assertFalse(full.isRAAMatchAddress(base));

    // the root, an address whose array holds just its entries, an empty address
    assertTrue(new CRivASN1Address().isRAAPartialMatch(full));
    // An address built from an array and a count matches the parsed address it equals.
    assertTrue(base.isRAAPartialMatch(new CRivASN1Address(1, new int[] {1, 3, 6, 1}, 4)));
    assertEquals("", base.raaUnion(null, new CRivASN1Address()).toString());
  }
}
