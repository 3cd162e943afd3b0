/*
 * Turns filter text into a CRivFilter tree through one shared RivFilter parser, and maps
 * comparison, set and algebraic operator codes to display strings and back. rfpParse builds the
 * parser on first use and serialises every parse under the class lock. CRivFilter.rfPrint uses the
 * algebraic strings to print a tree.
 */
package com.sysavia.riv_web.vertigo;

import java.io.CharArrayReader;

public class CRivFilterParser {

  /**
   * Null or empty text returns null without touching the parser, so callers must handle a null
   * result.
   */
  public CRivFilter rfpParse(String text) throws ParseException {

    CRivFilter parsedFilter = null;

    // no string, no parse, assume filter supplied
    if ((text == null) || (text.length() == 0)) {
      return parsedFilter;
    }

    char[] charArray = text.toCharArray();
    CharArrayReader charReader = null;

    // the parser is created once and shared; each parse gets its own reader
    charReader = new CharArrayReader(charArray);
    // The lock is on the class because m_FilterParser is static. Holding it across both the null
    // check and the parse stops two threads from building two parsers or interleaving their input.
    synchronized (CRivFilterParser.class) {
      if (m_FilterParser == null) {
        m_FilterParser = new RivFilter(charReader);
      }

      try {
        parsedFilter = m_FilterParser.parseInput(charReader);
      }
      // report token errors as parse failures
      catch (TokenMgrError err) {
        // Only the message is carried over. A ParseException thrown by parseInput itself passes
        // through unchanged.
        throw new ParseException(err.getMessage());
      }
    }

    return parsedFilter;
  }

  // functions to convert operators to strings and back again
  public static String rfpOperatorToString(int oper) {

    // Unknown codes leave the empty string; each symbol is padded with spaces so it can sit
    // between operands.
    String operStr = "";

    // One switch covers both IRivConditional and IRivSetOperator codes, so the compiler requires
    // all these constants to be distinct.
    switch (oper) {
      case IRivConditional.EQUAL_TO:
        operStr = " = ";
        break;

      case IRivConditional.NOT_EQUAL_TO:
        operStr = " <> ";
        break;

      case IRivConditional.LESSER_THAN:
        operStr = " < ";
        break;

      case IRivConditional.LESSER_THAN_OR_EQ:
        operStr = " <= ";
        break;

      case IRivConditional.GREATER_THAN:
        operStr = " > ";
        break;

      case IRivConditional.GREATER_THAN_OR_EQ:
        operStr = " >= ";
        break;

      case IRivSetOperator.IN_SET:
        operStr = " In ";
        break;

      case IRivSetOperator.NOT_IN_SET:
        operStr = " Not In ";
        break;

      case IRivSetOperator.LIKE:
        operStr = " Like ";
        break;

      case IRivSetOperator.NOT_LIKE:
        operStr = " Not Like ";
        break;

      case IRivSetOperator.EXISTS:
        operStr = " Exists ";
        break;

      case IRivSetOperator.BETWEEN:
        operStr = " Between ";
        break;

      case IRivSetOperator.NOT_BETWEEN:
        operStr = " Not Between ";
        break;

      case IRivSetOperator.NULL:
        operStr = " Is Null ";
        break;

      case IRivSetOperator.NOT_NULL:
        operStr = " Is Not Null ";
        break;

      case IRivConditional.NO_CONDITION:
        operStr = " None ";
        break;

      default:
        break;
    }

    return operStr;
  }

  /**
   * Expects symbols without the padding: symbols must match exactly and words ignore case, so "not
   * like" gives NOT_LIKE but " Not Like " gives -1. A null argument throws NullPointerException.
   */
  public static int rfpOperatorToInt(String operString) {

    if (operString.equals("=")) {
      return IRivConditional.EQUAL_TO;
    } else if (operString.equals("<>")) {
      return IRivConditional.NOT_EQUAL_TO;
    } else if (operString.equals("<")) {
      return IRivConditional.LESSER_THAN;
    } else if (operString.equals("<=")) {
      return IRivConditional.LESSER_THAN_OR_EQ;
    } else if (operString.equals(">")) {
      return IRivConditional.GREATER_THAN;
    } else if (operString.equals(">=")) {
      return IRivConditional.GREATER_THAN_OR_EQ;
    } else if (operString.equalsIgnoreCase("In")) {
      return IRivSetOperator.IN_SET;
    } else if (operString.equalsIgnoreCase("Not In")) {
      return IRivSetOperator.NOT_IN_SET;
    } else if (operString.equalsIgnoreCase("Like")) {
      return IRivSetOperator.LIKE;
    } else if (operString.equalsIgnoreCase("Not Like")) {
      return IRivSetOperator.NOT_LIKE;
    } else if (operString.equalsIgnoreCase("Exists")) {
      return IRivSetOperator.EXISTS;
    } else if (operString.equalsIgnoreCase("Between")) {
      return IRivSetOperator.BETWEEN;
    } else if (operString.equalsIgnoreCase("Not Between")) {
      return IRivSetOperator.NOT_BETWEEN;
    } else if (operString.equalsIgnoreCase("Is Null")) {
      return IRivSetOperator.NULL;
    } else if (operString.equalsIgnoreCase("Is Not Null")) {
      return IRivSetOperator.NOT_NULL;
    } else if (operString.equalsIgnoreCase("None")) {
      return IRivConditional.NO_CONDITION;
    }

    return -1;
  }

  // functions to convert operators to strings and back again
  public static String rfpAlgebraicToString(int algebraic) {

    // For an unknown code, rfPrint joins the two branches with nothing between them.
    String operStr = "";

    switch (algebraic) {
      case IRivAlgebraic.AND_OPERATOR:
        operStr = " And ";
        break;

      case IRivAlgebraic.OR_OPERATOR:
        operStr = " Or ";
        break;

      case IRivAlgebraic.NOT_OPERATOR:
        operStr = " Not ";
        break;

      case IRivAlgebraic.NO_OPERATOR:
        operStr = " NoOp ";
        break;

      default:
        break;
    }

    return operStr;
  }

  /**
   * Case-insensitive and without padding: "and" gives AND_OPERATOR, while " And " falls through to
   * -1.
   */
  public static int rfpAlgebraicToInt(String operString) {

    if (operString.equalsIgnoreCase("And")) {
      return IRivAlgebraic.AND_OPERATOR;
    }

    if (operString.equalsIgnoreCase("Or")) {
      return IRivAlgebraic.OR_OPERATOR;
    }

    if (operString.equalsIgnoreCase("Not")) {
      return IRivAlgebraic.NOT_OPERATOR;
    }

    if (operString.equalsIgnoreCase("NoOp")) {
      return IRivAlgebraic.NO_OPERATOR;
    }

    return -1;
  }

  // member data
  private static RivFilter m_FilterParser;
}
