/*
 * Token kind numbers for a filter-expression grammar, paired with tokenImage, which gives the
 * printable spelling of each kind indexed by that number. Code holding a kind code can print it as
 * tokenImage[kind], so the array order must match these constants exactly.
 */
package com.sysavia.riv_web.vertigo;

public interface RivFilterConstants {

  int EOF = 0;
  /**
   * Kinds 1 to 4 are whitespace: they have spellings in tokenImage but no named constant, and the
   * named kinds resume at 5.
   */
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
  /**
   * RIV_FLT_LONGLONG spells "LONG64" in tokenImage, so the constant name differs from the keyword
   * text.
   */
  int RIV_FLT_LONGLONG = 24;
  int RIV_FLT_NEXT = 25;
  int RIV_FLT_NOT = 26;
  /**
   * RIV_FLT_NULLX spells "NULL" in tokenImage.
   */
  int RIV_FLT_NULLX = 27;
  int RIV_FLT_OBJECT = 28;
  int RIV_FLT_OR = 29;
  int RIV_FLT_SMALLINT = 30;
  int RIV_FLT_TEXT = 31;
  int RIV_FLT_TIME = 32;
  int RIV_FLT_TYPE = 33;
  int RIV_FLT_VARCHAR = 34;
  int RIV_FLT_WHERE = 35;
  int DIGIT = 36;
  int RIV_FLT_INTNUM = 37;
  int RIV_FLT_APPROXNUM = 38;
  int RIV_FLT_IDENT = 39;
  int RIV_FLT_STRING = 40;
  int RIV_FLT_EQ = 41;
  int RIV_FLT_NEQ = 42;
  int RIV_FLT_LT = 43;
  int RIV_FLT_GT = 44;
  int RIV_FLT_LTE = 45;
  int RIV_FLT_GTE = 46;
  /**
   * RIV_FLT_OBJPOINTER spells "->". tokenImage continues past it with unnamed punctuation, from 48
   * "(" to 56 "]".
   */
  int RIV_FLT_OBJPOINTER = 47;

  /**
   * DEFAULT has the same value, 0, as EOF, so the two can only be told apart by name.
   */
  int DEFAULT = 0;

  /**
   * Adding a token means shifting every later constant and this array together. For example,
   * "NEXT" sits at index 25 to match RIV_FLT_NEXT.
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
    "\"NEXT\"",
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
    "\"=\"",
    "\"<>\"",
    "\"<\"",
    "\">\"",
    "\"<=\"",
    "\">=\"",
    "\"->\"",
    "\"(\"",
    "\")\"",
    "\".\"",
    "\",\"",
    "\"{\"",
    "\"}\"",
    "\"*\"",
    "\"[\"",
    "\"]\"",
  };

}
