/*
 * Tests CRivFilterParser and the CRivFilter trees it returns: printing, evaluation against one
 * event record, the operator-name tables, parse errors and parsing from many threads at once.
 * event() holds Severity 3, EntityName router1, a one-element Tags list and an empty Empty list,
 * and has no AssignedTo field. The expected results below depend on exactly those values.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.jupiter.api.Test;

class CRivFilterParserTest {

  static CRivRecord event() {
    Vector tags = new Vector();
    tags.addElement(new CRivAtom("core"));
    CRivRecord rec = new CRivRecord();
    rec.rrAddValue(new CRivAtom("Severity"), new CRivAtom(3));
    rec.rrAddValue(new CRivAtom("EntityName"), new CRivAtom("router1"));
    rec.rrAddValue(new CRivAtom("Tags"), new CRivAtom(tags));
    rec.rrAddValue(new CRivAtom("Empty"), new CRivAtom(new Vector()));
    return rec;
  }

  /**
   * Each call evaluates against a freshly built event.
   */
  static boolean eval(CRivFilterParser parser, String text) throws ParseException {
    return parser.rfpParse(text).rfEvalFilter(event());
  }

  @Test
  void parsesAndPrintsFilter() throws ParseException {
    CRivFilter f = new CRivFilterParser().rfpParse("Severity = 3 and EntityName In ('router1', \"r2\")");
    // The print capitalises And and In, wraps each binary node in parentheses and puts every set
    // member in single quotes, whichever quotes were typed.
    assertEquals("(Severity = 3 And EntityName In ('router1','r2'))", f.toString());
    assertEquals(IRivAlgebraic.AND_OPERATOR, f.getRFOperator());
    assertEquals(IRivSetOperator.IN_SET, f.getRFRightSub().getRFKernel().getRQAOperator());
    assertTrue(f.rfEvalFilter(event()));
    // Empty input gives null rather than a filter.
    assertNull(new CRivFilterParser().rfpParse(""));
    // where clauses as CRivClientHelper writes them, strings in double quotes
    CRivFilter oql = new CRivFilterParser().rfpParse("Severity=3 AND " + new CRivVarBind("EntityName", "router\"1\""));
    assertEquals("(Severity = 3 And EntityName = 'router\"1\"')", oql.toString());
  }

  @Test
  void evaluatesEveryOperatorFamily() throws ParseException {
    CRivFilterParser p = new CRivFilterParser();
    // Between includes its ends, so 3 lies between 1 and 3; the missing AssignedTo counts as Null;
    // Exists needs the field to be present, and for a list to be non-empty.
    String[] yes = {"Severity = 3", "Severity <> 4", "Severity < 3.5", "Severity <= 3", "Severity > -1",
        "Severity >= '3'", "EntityName > 'a'", "Severity In (1, 3)", "Severity Not In ['1','2']",
        "EntityName Like 'rout%1'", "EntityName Not Like 'r_t%'", "Severity Between 1 And 3",
        "Severity Not Between ('4','9')", "AssignedTo Is Null", "EntityName Is Not Null",
        "EntityName Exists", "Tags Exists", "Severity = 1 Or EntityName = 'router1'",
        "(Severity = 1 Or Severity = 3) And EntityName Like 'r%'"};
    // A comparison on a missing field is false, and a Like pattern without wildcards must match
    // the whole value; % stands for any run of characters and _ for exactly one.
    String[] no = {"Severity = 4", "Severity <> 3", "Severity < 3", "Severity <= 2.5", "EntityName >= 's'",
        "Severity In (1, 2)", "Severity Not In (3)", "EntityName Like 'rout'", "EntityName Not Like '%1'",
        "Severity Between 4 And 9", "Severity Not Between 1 And 3", "EntityName Is Null",
        "AssignedTo Is Not Null", "AssignedTo Exists", "Empty Exists", "AssignedTo = 'bob'", "AssignedTo < 'z'",
        "Severity = 3 And EntityName = 'x'", "Severity = 1 Or EntityName = 'x'"};
    for (String s : yes) {
      assertTrue(eval(p, s), s);
    }
    for (String s : no) {
      assertFalse(eval(p, s), s);
    }
    // a Not node negates its one branch
    assertTrue(new CRivFilter(null, p.rfpParse("Severity = 4"), IRivAlgebraic.NOT_OPERATOR).rfEvalFilter(event()));
    // The Not node's only branch is its right side, with null on the left.
    assertFalse(new CRivFilter(null, p.rfpParse("Severity = 3"), IRivAlgebraic.NOT_OPERATOR).rfEvalFilter(event()));
  }

  @Test
  void parsesFromManyThreadsAtOnce() throws Exception {
    String text = "(Severity = 1 Or Severity = 3) And EntityName Like 'r%' And Tags Exists";
    // Mixes Or, And, Like and Exists so that the concurrent parses cover several grammar paths.
    assertParsesAlikeFromManyThreads(() -> new CRivFilterParser().rfpParse(text).toString());
  }

  // the parse, run 400 times on 4 threads at once, prints as it does alone
  static void assertParsesAlikeFromManyThreads(Callable<String> parse) throws Exception {
    // The single-threaded print is the reference: every concurrent result must equal it, and an
    // exception thrown by a parse comes out of f.get() and fails the test.
    String printed = parse.call();
    ExecutorService pool = Executors.newFixedThreadPool(4);
    List<Future<String>> parses = new ArrayList<>();
    for (int i = 0; i < 400; i++) {
      parses.add(pool.submit(parse));
    }
    for (Future<String> f : parses) {
      assertEquals(printed, f.get());
    }
    pool.shutdown();
  }

  @Test
  void printedFilterParsesBackToTheSamePrint() throws ParseException {
    CRivFilterParser p = new CRivFilterParser();
    // Covers // and -- comments, dotted and arrow field names, t.*, EVAL with a type argument, and
    // NULL.
    String text = "((db.tbl.col Like 'x%' Or n Between 1 And 5) // first\n"
        + " And (e Exists Or m->next Is Not Null -- second\n Or t.* Is Null))"
        + " Or EVAL(INTEGER, f(x.y) > 2) = 1 Or s <> eval(y) Or f = 1.5 Or z = NULL";
    String printed = p.rfpParse(text).toString();
    // The print drops the comments, groups Or and And from the left, rewrites Between a And b as
    // Between ('a','b'), writes EVAL as eval, and leaves a trailing space after the Exists and
    // Null forms.
    assertEquals("((((((db.tbl.col Like 'x%' Or n Between ('1','5')) And ((e Exists  Or m->next Is Not Null )"
        + " Or t.* Is Null )) Or eval(INTEGER, f(x.y) > 2) = 1) Or s <> eval(y)) Or f = 1.5) Or z = NULL)", printed);
    // Parsing the print again gives the same print, so that form is stable.
    assertEquals(printed, p.rfpParse(printed).toString());
  }

  @Test
  void malformedFiltersGiveParseException() {
    CRivFilterParser p = new CRivFilterParser();
    // Each input is incomplete, uses an unknown operator or has a stray token, and each must raise
    // ParseException rather than return a partial filter.
    for (String s : new String[] {"Severity =", "a = 1 And", "(a = 1", "a ~ 1", "a Exist", "EVAL(a = 1",
        "a = 1 b = 2", "a Between 1"}) {
      assertThrows(ParseException.class, () -> p.rfpParse(s), s);
    }
  }

  @Test
  void operatorStringsConvertBothWays() {
    // Operator codes 0 to 15 each survive the trip to a string and back; the strings carry
    // padding, hence the trim.
    for (int op = 0; op <= 15; op++) {
      assertEquals(op, CRivFilterParser.rfpOperatorToInt(CRivFilterParser.rfpOperatorToString(op).trim()));
    }
    // The algebraic codes from AND_OPERATOR to NO_OPERATOR make the same round trip.
    for (int op = IRivAlgebraic.AND_OPERATOR; op <= IRivAlgebraic.NO_OPERATOR; op++) {
      assertEquals(op, CRivFilterParser.rfpAlgebraicToInt(CRivFilterParser.rfpAlgebraicToString(op).trim()));
    }
    // Unknown text maps to -1, and code 16, past the table, maps to an empty string.
    assertEquals(-1, CRivFilterParser.rfpOperatorToInt("=="));
    assertEquals("", CRivFilterParser.rfpOperatorToString(16));
  }
}
