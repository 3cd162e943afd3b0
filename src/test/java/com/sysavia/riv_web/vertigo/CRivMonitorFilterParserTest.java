/*
 * Parses monitor filter texts with CRivMonitorFilterParser, evaluates them against one record, and
 * checks printing, round trips, rejected syntax and parsing from many threads at once.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CRivMonitorFilterParserTest {

  static CRivRecord node() {
    CRivRecord rec = new CRivRecord();
    rec.rrAddValue(new CRivAtom("Severity"), new CRivAtom(2));
    rec.rrAddValue(new CRivAtom("Node"), new CRivAtom(new CRivASN1Address("1.3.6.1")));
    return rec;
  }

  @Test
  void parsesEvaluatesAndPrintsMonitorFilter() throws ParseException {
    CRivMonitorFilterParser p = new CRivMonitorFilterParser();
    // The text after -- up to the line end is dropped, as the printed form below shows.
    CRivFilter f = p.rfpParse("Severity >= 2 AND Node = 1.3.6.1 -- the node\n");
    assertEquals(5, f.getRFRightSub().getRFKernel().getRQAValueType());
    assertTrue(f.rfEvalFilter(node()));
    // Printing puts parentheses round each binary term, writes And in mixed case and single-quotes
    // the address.
    assertEquals("(Severity >= 2 And Node = '1.3.6.1')", f.toString());
    // Parsing the printed form again must print the same text.
    assertEquals(f.toString(), p.rfpParse(f.toString()).toString());

    String[] yes = {"Node In (1.3.6.1, 1.3.6.2)", "Node Like '1.3.%'", "Severity Not Between 3 And 4",
        "Node Is Not Null", "Node Exists", "Severity = 5 Or (Severity < 3 And Node <> 1.3.6.2)"};
    // Each no text negates or changes one value of the yes text at the same position.
    String[] no = {"Node Not In (1.3.6.1)", "Node Not Like '1.3.%'", "Severity Between 3 And 4",
        "Node Is Null", "Other Exists", "Severity = 5 Or (Severity < 3 And Node <> 1.3.6.1)"};
    for (String s : yes) {
      assertTrue(p.rfpParse(s).rfEvalFilter(node()), s);
    }
    for (String s : no) {
      assertFalse(p.rfpParse(s).rfEvalFilter(node()), s);
    }
  }

  @Test
  void dottedNamesAndPointersAreNotMonitorSyntaxButEvalIs() throws ParseException {
    CRivMonitorFilterParser p = new CRivMonitorFilterParser();
    // Dotted names, -> pointers, wildcards, a bare name with no operator and an empty In list each
    // throw ParseException.
    for (String s : new String[] {"a.b = 1", "a->b = 1", "t.* Is Null", "Severity", "Severity In ()"}) {
      assertThrows(ParseException.class, () -> p.rfpParse(s), s);
    }
    assertEquals("eval(LONG, x) = 1", p.rfpParse("EVAL(LONG, x) = 1").toString());
  }

  @Test
  void parsesFromManyThreadsAtOnce() throws Exception {
    String text = "Severity = 5 Or (Severity < 3 And Node <> 1.3.6.2) Or Node Like '1.3.%'";
    CRivFilterParserTest.assertParsesAlikeFromManyThreads(() -> new CRivMonitorFilterParser().rfpParse(text).toString());
  }
}
