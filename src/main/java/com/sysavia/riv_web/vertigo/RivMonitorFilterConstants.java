/*
 * Kind codes and a tokenImage spelling table with the same structure as RivFilterConstants, for a
 * second filter grammar. This grammar drops NEXT, ".", "*" and "->" and adds RIV_FLT_INDEX. As a
 * result, the codes from NOT through RIV_FLT_STRING are one lower than in the other interface, so
 * constants from the two must not be mixed.
 */
package com.sysavia.riv_web.vertigo;

public interface RivMonitorFilterConstants {

  int EOF = 0;
  int SINGLE_LINE_COMMENT = 5;
  int SINGLE_LINE_COMMENT_DASH = 6;
  int RIV_FLT_AND = 7;
  int RIV_FLT_ARRAY = 8;
  int RIV_FLT_BETWEEN = 9;
  int RIV_FLT_CHARACTER = 10;
  int RIV_FLT_DATA = 11;
  int RIV_FLT_ESCAPE = 12;
  int RIV_FLT_EVAL = 13;
  int RIV_FLT_FLOAT = 14;
  int RIV_FLT_HAVING = 15;
  int RIV_FLT_IN = 16;
  int RIV_FLT_INTEGER = 17;
  int RIV_FLT_IPADDRESS = 18;
  int RIV_FLT_IS = 19;
  int RIV_FLT_LIKE = 20;
  int RIV_FLT_LIST = 21;
  int RIV_FLT_LOCATOR = 22;
  int RIV_FLT_LONG = 23;
  int RIV_FLT_LONGLONG = 24;
  /**
   * NOT is 25 here but 26 in RivFilterConstants, because no NEXT kind comes before it.
   */
  int RIV_FLT_NOT = 25;
  int RIV_FLT_NULLX = 26;
  int RIV_FLT_OBJECT = 27;
  int RIV_FLT_OR = 28;
  int RIV_FLT_SMALLINT = 29;
  int RIV_FLT_TEXT = 30;
  int RIV_FLT_TIME = 31;
  int RIV_FLT_TYPE = 32;
  int RIV_FLT_VARCHAR = 33;
  int RIV_FLT_WHERE = 34;
  int DIGIT = 35;
  int RIV_FLT_INTNUM = 36;
  int RIV_FLT_APPROXNUM = 37;
  int RIV_FLT_IDENT = 38;
  int RIV_FLT_STRING = 39;
  /**
   * RIV_FLT_INDEX takes 40, which brings the codes back into line: EQ through GTE are 41 to 46 in
   * both interfaces.
   */
  int RIV_FLT_INDEX = 40;
  int RIV_FLT_EQ = 41;
  int RIV_FLT_NEQ = 42;
  int RIV_FLT_LT = 43;
  int RIV_FLT_GT = 44;
  int RIV_FLT_LTE = 45;
  /**
   * After GTE, tokenImage holds unnamed punctuation from 47 "(" through 53 "]".
   */
  int RIV_FLT_GTE = 46;

  /**
   * DEFAULT has the same value as EOF, so the two must be told apart by name, not value.
   */
  int DEFAULT = 0;

  /**
   * Each tokenImage[kind] must stay in step with the constants. For example, index 40 is
   * "<RIV_FLT_INDEX>", and indices 1 to 4 are the unnamed whitespace kinds.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<SINGLE_LINE_COMMENT>",
    "<SINGLE_LINE_COMMENT_DASH>",
    "\"AND\"",
    "\"ARRAY\"",
    "\"BETWEEN\"",
    "<RIV_FLT_CHARACTER>",
    "\"DATA\"",
    "\"ESCAPE\"",
    "\"EVAL\"",
    "\"FLOAT\"",
    "\"HAVING\"",
    "\"IN\"",
    "<RIV_FLT_INTEGER>",
    "\"IPADDRESS\"",
    "\"IS\"",
    "\"LIKE\"",
    "\"LIST\"",
    "\"LOCATOR\"",
    "\"LONG\"",
    "\"LONG64\"",
    "\"NOT\"",
    "\"NULL\"",
    "\"OBJECT\"",
    "\"OR\"",
    "\"SMALLINT\"",
    "\"TEXT\"",
    "\"TIME\"",
    "\"TYPE\"",
    "\"VARCHAR\"",
    "\"WHERE\"",
    "<DIGIT>",
    "<RIV_FLT_INTNUM>",
    "<RIV_FLT_APPROXNUM>",
    "<RIV_FLT_IDENT>",
    "<RIV_FLT_STRING>",
    "<RIV_FLT_INDEX>",
    "\"=\"",
    "\"<>\"",
    "\"<\"",
    "\">\"",
    "\"<=\"",
    "\">=\"",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
  };

}
