/*
 * Builds CRivRecord values and checks lookup by string or atom name, duplicate adds, copying,
 * setting, removal and printing, then checks how CRivVarBind prints as OQL and how it compares.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CRivRecordTest {

  static CRivRecord event() {
    CRivRecord rec = new CRivRecord();
    rec.rrAddValue(new CRivAtom("EventId"), new CRivAtom(7));
    rec.rrAddValue(new CRivAtom("EntityName"), new CRivAtom("router1"));
    return rec;
  }

  @Test
  void buildReadSetRemoveCompareAndPrint() {
    CRivRecord rec = event();
    assertEquals(7, rec.getRRValueOf("EventId").getRAIntValue());
    assertEquals("router1", rec.getRRValueOf(new CRivAtom("EntityName")).toString());
    assertNull(rec.getRRValueOf("Severity"));

    // Adding a name that is already present returns -220560 instead of adding it, so the size
    // stays 2.
    assertEquals(-220560, rec.rrAddValue(new CRivAtom("EventId"), new CRivAtom(7)));
    assertEquals(2, rec.getRRSize());

    // The copy equals the source, but setting its EventId to 8 leaves the source at 7.
    CRivRecord copy = new CRivRecord(rec);
    assertEquals(rec, copy);
    // setRRValueOf returns non-null when the name was present and null when it adds a new name.
    assertNotNull(copy.setRRValueOf("EventId", new CRivAtom(8)));
    assertNull(copy.setRRValueOf("Severity", new CRivAtom(1)));
    assertNotEquals(rec, copy);
    assertEquals(7, rec.getRRValueOf("EventId").getRAIntValue());

    assertEquals("EntityName", copy.rrRemoveValue("EntityName").getRVBName().toString());
    assertEquals(1, copy.getRRSize());
    assertNull(copy.rrRemoveValue("EntityName"));

    // Each field prints on its own tab-indented line as name=, two tabs, the value and a
    // semicolon; string values are single-quoted.
    assertEquals("{\n\tEventId=\t\t7;\n\tEntityName=\t\t'router1';\n}\n", rec.toString());
  }

  @Test
  void varBindsPrintAsOqlAndCompareNameAndValue() {
    // A string value is double-quoted, with its inner quotes escaped by backslashes.
    assertEquals("m_UserID = \"jo \\\"x\\\"\"", new CRivVarBind("m_UserID", "jo \"x\"").toString());
    CRivVarBindList obj = new CRivVarBindList();
    obj.rvblPut(new CRivAtom("a"), new CRivAtom(1));
    java.util.Vector list = new java.util.Vector();
    list.addElement(new CRivAtom(2));
    list.addElement(new CRivAtom("b"));
    assertEquals("p = {a = 1}", new CRivVarBind(new CRivAtom("p"), new CRivAtom(obj)).toString());
    assertEquals("l = [2, \"b\"]", new CRivVarBind(new CRivAtom("l"), new CRivAtom(list)).toString());

    // Equality needs both name and value to match, and the string 1 differs from the integer 1.
    assertNotEquals(new CRivVarBind("a", "1"), new CRivVarBind(new CRivAtom("a"), new CRivAtom(1)));
    assertNotEquals(new CRivVarBind("a", "1"), new CRivVarBind("b", "1"));
  }
}
